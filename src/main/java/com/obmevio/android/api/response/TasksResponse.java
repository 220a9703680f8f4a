/*
 * Pairs a task-page URL with the list of TaskItem entries, and carries both through a Parcel as a
 * string followed by an untyped array.
 */
package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TasksResponse implements Parcelable {
    private String game_task_url;
    private List<TaskItem> tasks;

    public String getGame_task_url() {
        return this.game_task_url;
    }

    public List<TaskItem> getTasks() {
        return this.tasks;
    }

    public void setGame_task_url(String game_task_url) {
        this.game_task_url = game_task_url;
    }

    public void setTasks(List<TaskItem> tasks) {
        this.tasks = tasks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(game_task_url);
        // tasks must be non-null here, since toArray is called on it; writeArray stores each
        // TaskItem with its class name so it can be rebuilt later.
        parcel.writeArray(tasks.toArray());
    }

    private TasksResponse(Parcel parcel) {
        game_task_url = parcel.readString();
        // TaskItem's class loader lets the Parcel find each item's CREATOR; the list that comes
        // back is an ArrayList whatever type was set before.
        tasks = parcel.readArrayList(TaskItem.class.getClassLoader());
    }

    public static final Creator<TasksResponse> CREATOR = new Creator<TasksResponse>() {
        @Override
        public TasksResponse createFromParcel(Parcel in) {
            return new TasksResponse(in);
        }

        @Override
        public TasksResponse[] newArray(int size) {
            return new TasksResponse[size];
        }
    };
}

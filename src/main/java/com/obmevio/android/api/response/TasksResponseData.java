/*
 * Wraps a list of TaskStatusItem entries so the whole list can be passed through a Parcel as one
 * value.
 */
package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TasksResponseData implements Parcelable {
    private List<TaskStatusItem> tasks;

    public List<TaskStatusItem> getTasks() {
        return this.tasks;
    }

    public void setTasks(List<TaskStatusItem> tasks) {
        this.tasks = tasks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // Fails with a NullPointerException if tasks was never set, since toArray is called on it
        // directly.
        parcel.writeArray(tasks.toArray());
    }

    private TasksResponseData(Parcel parcel) {
        // This class's own loader is used to find TaskStatusItem's CREATOR, which works because
        // both types sit in the same package.
        tasks = parcel.readArrayList(getClass().getClassLoader());
    }

    public static final Creator<TasksResponseData> CREATOR = new Creator<TasksResponseData>() {
        @Override
        public TasksResponseData createFromParcel(Parcel in) {
            return new TasksResponseData(in);
        }

        @Override
        public TasksResponseData[] newArray(int size) {
            return new TasksResponseData[size];
        }
    };
}

/*
 * The completion state of one task, matched to a task by task_id, with completed_at alongside it.
 * It is sent through a Parcel as an int id, the flag as an int and the time as a long, always in
 * that order.
 */
package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskStatusItem implements Parcelable {
    private int task_id;
    private boolean completed;
    private long completed_at;

    public boolean getCompleted() {
        return this.completed;
    }

    public long getCompleted_at() {
        return this.completed_at;
    }

    public int getTask_id() {
        return this.task_id;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setCompleted_at(long completed_at) {
        this.completed_at = completed_at;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeInt(task_id);
        // true is written as 1 and false as 0; the reader accepts only 1 as true.
        parcel.writeInt(completed ? 1 : 0);
        parcel.writeLong(completed_at);
    }

    /**
     * Reads back in writeToParcel's order; this private constructor runs only through CREATOR.
     */
    private TaskStatusItem(Parcel parcel) {
        task_id = parcel.readInt();
        completed = parcel.readInt() == 1;
        completed_at = parcel.readLong();
    }

    public static final Creator<TaskStatusItem> CREATOR = new Creator<TaskStatusItem>() {
        @Override
        public TaskStatusItem createFromParcel(Parcel in) {
            return new TaskStatusItem(in);
        }

        @Override
        public TaskStatusItem[] newArray(int size) {
            return new TaskStatusItem[size];
        }
    };
}

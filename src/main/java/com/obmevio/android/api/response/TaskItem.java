/*
 * A single task as a Parcelable: a numeric id and point value, a title and description, and a time
 * window made of a flag plus start and end longs. Values arrive through the setters and are
 * carried across a Parcel by writeToParcel and the private Parcel constructor. The field names
 * keep their underscores, and the getters and setters repeat them as they stand.
 */
package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskItem implements Parcelable {
    private int task_id;
    private int points;
    private String title;
    private String description;
    private boolean is_time_limited;
    private long start_at;
    private long end_at;

    public String getDescription() {
        return this.description;
    }

    public long getEnd_at() {
        return this.end_at;
    }

    public boolean getIs_time_limited() {
        return this.is_time_limited;
    }

    public int getPoints() {
        return this.points;
    }

    public long getStart_at() {
        return this.start_at;
    }

    public int getTask_id() {
        return this.task_id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnd_at(long end_at) {
        this.end_at = end_at;
    }

    public void setIs_time_limited(boolean is_time_limited) {
        this.is_time_limited = is_time_limited;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setStart_at(long start_at) {
        this.start_at = start_at;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly, since values are read back by
     * position, not by name.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeInt(task_id);
        parcel.writeInt(points);
        parcel.writeString(title);
        parcel.writeString(description);
        // The flag goes out as an int, 1 for true and 0 for false.
        parcel.writeInt(is_time_limited ? 1 : 0);
        parcel.writeLong(start_at);
        parcel.writeLong(end_at);
    }

    /**
     * The only constructor is private, so outside this class new instances come from CREATOR; a
     * flag read back as anything but 1 becomes false.
     */
    private TaskItem(Parcel parcel) {
        task_id = parcel.readInt();
        points = parcel.readInt();
        title = parcel.readString();
        description = parcel.readString();
        is_time_limited = parcel.readInt() == 1;
        start_at = parcel.readLong();
        end_at = parcel.readLong();
    }

    public static final Creator<TaskItem> CREATOR = new Creator<TaskItem>() {
        @Override
        public TaskItem createFromParcel(Parcel in) {
            return new TaskItem(in);
        }

        @Override
        public TaskItem[] newArray(int size) {
            return new TaskItem[size];
        }
    };
}

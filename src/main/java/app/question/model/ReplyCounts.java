package app.question.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Three counts held as one unchangeable value that can be passed between components as a
 * Parcelable.
 */
public class ReplyCounts implements Parcelable {
    private int pending;
    private int open;
    private int total;

    public ReplyCounts(int pending, int open, int total){
        this.pending = pending;
        this.open = open;
        this.total = total;
    }

    public int getTotal(){
        return this.total;
    }

    public int getPending(){
        return this.pending;
    }

    public int getOpen() {
        return this.open;
    }

    // Parcelable
    public int describeContents() { return 0; }

    /**
     * The write order pending, open, total must match the read order in the Parcel constructor.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(pending);
        out.writeInt(open);
        out.writeInt(total);
    }

    public static final Creator<ReplyCounts> CREATOR = new Creator<ReplyCounts>() {
        public ReplyCounts createFromParcel(Parcel in) { return new ReplyCounts(in); }
        public ReplyCounts[] newArray(int size) {
            return new ReplyCounts[size];
        }
    };

    /**
     * Reads in the same order that writeToParcel writes.
     */
    protected ReplyCounts(Parcel in) {
        this.pending = in.readInt();
        this.open = in.readInt();
        this.total = in.readInt();
    }
}

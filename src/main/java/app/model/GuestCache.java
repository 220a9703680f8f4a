/*
 * Holds a guest's cached id, freeze flag and timestamp, mapped to snake_case JSON keys through
 * Gson's SerializedName and also marked for Java serialization.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GuestCache implements Serializable{

    @SerializedName("guest_id")
    private String guestId;

    @SerializedName("freeze")
    private boolean freeze;

    @SerializedName("timestamp")
    private long timestamp;

    /**
     * freeze is the only field with a setter, so guestId and timestamp get values only through
     * deserialization.
     */
    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    @Override
    public String toString() {
        return "GuestCache{" +
                "guestId='" + guestId + '\'' +
                ", freeze=" + freeze +
                ", timestamp=" + timestamp +
                '}';
    }
}

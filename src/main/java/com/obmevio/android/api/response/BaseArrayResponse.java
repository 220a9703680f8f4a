/*
 * Same envelope as ApiResponse, but the data is a list of Parcelable elements of type T, and
 * status 1 again means success. For a Parcel, the list is written as an array and rebuilt as an
 * ArrayList; instances otherwise come from Gson.
 */
package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class BaseArrayResponse<T extends Parcelable> implements Parcelable {

    @SerializedName("status")
    private int status;
    @SerializedName("message")
    private String message;
    @SerializedName("code")
    private int errorCode;
    @SerializedName("responseTime")
    private long responseTime;
    @SerializedName("data")
    private List<T> data;

    public List<T> getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public long getResponseTime() {
        return responseTime;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    @Override
    public String toString() {
        // The label printed is "BaseResponse".
        return "BaseResponse{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", errorCode=" + errorCode +
                ", responseTime=" + responseTime +
                ", data=" + data +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeString(this.message);
        dest.writeInt(this.errorCode);
        dest.writeLong(this.responseTime);
        // A response without data (e.g. a failure) is written as an empty list.
        dest.writeArray(data == null ? new Object[0] : data.toArray());
    }

    private BaseArrayResponse(Parcel in) {
        this.status = in.readInt();
        this.message = in.readString();
        this.errorCode = in.readInt();
        this.responseTime = in.readLong();
        // In a fresh object data is always null here, so a new list is always made. Worked case:
        // null data is written as Object[0] and read back as an empty list, so getData() is
        // non-null after a round trip.
        if (null == data) {
            data = new ArrayList<>();
        }
        // Element classes are loaded with BaseArrayResponse's class loader.
        for (Object o : in.readArray(getClass().getClassLoader())) {
            // The cast is unchecked; elements keep whatever type the parcel held.
            data.add((T) o);
        }
    }


    /**
     * Uses the raw type, since T is erased at runtime.
     */
    public static final Creator<BaseArrayResponse> CREATOR = new Creator<BaseArrayResponse>() {
        @Override
        public BaseArrayResponse createFromParcel(Parcel in) {
            return new BaseArrayResponse(in);
        }

        @Override
        public BaseArrayResponse[] newArray(int size) {
            return new BaseArrayResponse[size];
        }
    };

    /**
     * 網路回應結果
     */
    public enum RESPONSE {
        ERROR,
        OK,
        UNKNOWN
    }
}

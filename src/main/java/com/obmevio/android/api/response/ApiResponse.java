/*
 * Holds a server response: status, message, error code, response time and one ResponseData
 * payload. Gson fills the fields by their serialized names, and fail() and success() build local
 * instances. It also round-trips through a Parcel, field by field in a fixed order.
 */
package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ApiResponse implements Parcelable {

    @SerializedName("status")
    private int status;
    @SerializedName("message")
    private String message;
    @SerializedName("code")
    private int errorCode;
    @SerializedName("responseTime")
    private long responseTime;
    @SerializedName("data")
    private ResponseData data;

    /**
     * Private, so callers go through fail() or success(); Gson can still invoke it reflectively.
     */
    private ApiResponse() {
    }

    public static ApiResponse fail(String message, int code) {
        ApiResponse response = new ApiResponse();
        // Status 0 marks failure and 1 success. isSuccess() tests only for 1, so any other status
        // from the server counts as failure.
        response.status = 0;
        response.message = message;
        response.errorCode = code;
        // Seconds since the epoch: 12,345,678 ms becomes 12,345 s, with the remainder truncated.
        response.responseTime = System.currentTimeMillis() / 1000;
        return response;
    }

    public static ApiResponse success(ResponseData data) {
        ApiResponse response = new ApiResponse();
        response.status = 1;
        response.responseTime = System.currentTimeMillis() / 1000;
        // A success leaves message null and errorCode 0.
        response.data = data;
        return response;
    }

    public ResponseData getData() {
        return data;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getMessage() {
        return this.message;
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
        return "ApiResponse{" +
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
        // The write order must match the Parcel constructor. A null payload is written as null and
        // read back as null.
        dest.writeParcelable(this.data, flags);
    }

    protected ApiResponse(Parcel in) {
        this.status = in.readInt();
        this.message = in.readString();
        this.errorCode = in.readInt();
        this.responseTime = in.readLong();
        // Uses ResponseData's class loader to rebuild the payload.
        this.data = in.readParcelable(ResponseData.class.getClassLoader());
    }

    public static final Creator<ApiResponse> CREATOR = new Creator<ApiResponse>() {
        @Override
        public ApiResponse createFromParcel(Parcel source) {
            return new ApiResponse(source);
        }

        @Override
        public ApiResponse[] newArray(int size) {
            return new ApiResponse[size];
        }
    };
}

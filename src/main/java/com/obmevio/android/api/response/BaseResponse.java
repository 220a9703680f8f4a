/*
 * Gson model of a server reply that carries one data object of type T next to a status, message,
 * error code and response time. Callers check isSuccess before reading getData.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * The server's reply with a single data object; same keys as BaseArrayResponse.
 */
public class BaseResponse<T> {

    @SerializedName("status")
    private int status;
    @SerializedName("message")
    private String message;
    /**
     * Filled from the JSON key "code"; it is read only by toString.
     */
    @SerializedName("code")
    private int errorCode;
    @SerializedName("responseTime")
    private long responseTime;
    @SerializedName("data")
    private T data;

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only a status of exactly 1 counts as success, so 0, 2 or a missing status (which stays 0)
     * give false.
     */
    public boolean isSuccess() {
        return status == 1;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", errorCode=" + errorCode +
                ", responseTime=" + responseTime +
                ", data=" + data +
                '}';
    }

    /**
     * 網路回應結果
     */
    public enum RESPONSE {
        ERROR,
        OK,
        UNKNOWN
    }
}

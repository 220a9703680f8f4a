/*
 * Gson envelope like ApiResponse, but Serializable, with a long error code and a list of
 * PaymentInfo records as data.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PaymentResponse implements Serializable {

    @SerializedName("status")
    private int status;

    @SerializedName("message")
    private String message;

    @SerializedName("code")
    private long errorCode;

    @SerializedName("responseTime")
    private long responseTime;

    @SerializedName("data")
    private List<PaymentInfo> data;

    public PaymentResponse() {
    }

    public List<PaymentInfo> getData() {
        return data;
    }

    public long getErrorCode() {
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
        // Only status 1 counts as success.
        return status == 1;
    }
}

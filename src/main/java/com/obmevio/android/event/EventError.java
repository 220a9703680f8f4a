/*
 * Exception that event classes pass to EventCallback to report a failure.
 */
package com.obmevio.android.event;

import com.obmevio.android.api.response.ApiResponse;

public class EventError extends Exception {
    /**
     * Only the ApiResponse constructor sets this; the other two leave it at 0, so toString gives
     * e.g. "0: Login continue only request once a day."
     */
    private int errorCode;

    public EventError(String message) {
        super(message);
    }

    public EventError(Throwable cause) {
        super(cause);
    }

    public EventError(ApiResponse apiResponse) {
        super(apiResponse.getMessage());
        errorCode = apiResponse.getErrorCode();
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return getErrorCode() + ": " + getMessage();
    }
}

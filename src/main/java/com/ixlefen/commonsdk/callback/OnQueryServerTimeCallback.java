package com.ixlefen.commonsdk.callback;

/**
 * Result of the server-time request; the time is in seconds.
 */
public interface OnQueryServerTimeCallback {
    void onSuccess(String serverTime);

    void onError(int code, String message);
}

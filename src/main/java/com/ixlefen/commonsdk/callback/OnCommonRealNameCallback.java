package com.ixlefen.commonsdk.callback;

/**
 * Result of the real-name request.
 */
public interface OnCommonRealNameCallback {
    void onSuccess();

    void onError();
}

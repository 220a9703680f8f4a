package com.ixlefen.commonsdk.callback;

import org.json.JSONObject;

/**
 * Result of the game-info request (keys config, message, ad).
 */
public interface OnCommonSDKInitCallback {
    void onSuccess(JSONObject response);

    void onError(int code, String message);
}

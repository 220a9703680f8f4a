package com.ixlefen.commonsdk.callback;

import org.json.JSONObject;

/**
 * Result of the game-time limit request (keys isRealName, limitType, limitMsg, isBind, gameTime).
 */
public interface OnCommonLimitTimeCallback {
    void onSuccess(JSONObject jsonObject);

    void onError(int code, String error);
}

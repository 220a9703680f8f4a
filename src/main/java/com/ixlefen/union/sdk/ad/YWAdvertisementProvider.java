package com.ixlefen.union.sdk.ad;

import android.app.Activity;

import com.yw.game.sdk.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the ad settings of the game-info answer. No ad SDK is part of this app: the settings
 * are parsed and kept.
 */
public class YWAdvertisementProvider {
    private static final String TAG = YWAdvertisementProvider.class.getSimpleName();
    private static YWAdvertisementProvider instance;

    private JSONObject adParams;

    public static synchronized YWAdvertisementProvider getInstance() {
        if (instance == null) {
            instance = new YWAdvertisementProvider();
        }
        return instance;
    }

    public void init(Activity activity, String adParamStr) {
        try {
            adParams = new JSONObject(adParamStr);
        } catch (JSONException e) {
            L.e(TAG, "ad settings are not JSON: " + adParamStr);
        }
    }
}

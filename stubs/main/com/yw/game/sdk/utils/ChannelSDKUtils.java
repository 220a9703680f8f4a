// Stand-in for the union framework (com.yw.game), outside code no registry serves: only the members the app calls.
package com.yw.game.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the channel configuration the app ships as the asset {@link #CONFIG_ASSET}: channel key,
 * channel id and sub-channel id, the channel-to-class map, the channel's game info and the common
 * SDK server's base URL.
 */
public class ChannelSDKUtils {
    public static final String CONFIG_ASSET = "yw_channel_config.json";
    private static JSONObject config;

    /**
     * The whole configuration; an empty object when the asset is missing or broken.
     */
    static synchronized JSONObject config(Context context) {
        if (config == null) {
            try (InputStream in = context.getAssets().open(CONFIG_ASSET)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                config = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                L.e("ChannelSDKUtils", "cannot read " + CONFIG_ASSET + ": " + e);
                return new JSONObject();
            }
        }
        return config;
    }

    public static int getChannelId(Context context) {
        return config(context).optInt("channelId");
    }

    public static int getSubChannelId(Context context) {
        return config(context).optInt("subChannelId");
    }

    /**
     * The channel's kind: "official" (the publisher's own package), "ad" (its package for ad
     * campaigns) or "" for another channel.
     */
    public static String getChannelType(Context context) {
        return config(context).optString("channelType");
    }

    /**
     * The channel key that selects an entry of {@link #getChannelClassJson}.
     */
    public static String getChannel(Activity activity) {
        return config(activity).optString("channel");
    }

    /**
     * Channel key to class name; null when the configuration has no class map.
     */
    public static JSONObject getChannelClassJson(Activity activity) {
        return config(activity).optJSONObject("channelClass");
    }

    /**
     * The channel's own game settings (gameCode, gameSecret, googlePlayKey, default_web_client_id).
     */
    public static JSONObject getChannelGameInfo(Activity activity) {
        return config(activity).optJSONObject("channelGameInfo");
    }

    /**
     * The common SDK server's base URL from the configuration.
     */
    public static String getServerUrl(Context context) {
        return config(context).optString("serverUrl");
    }

    /**
     * A result message as JSON: {"resultCode": code, "resultDesc": message}.
     */
    public static String generateResultMsg(int code, String message) {
        JSONObject result = new JSONObject();
        try {
            result.put("resultCode", code);
            result.put("resultDesc", message);
        } catch (JSONException e) {
            L.e("ChannelSDKUtils", e.toString());
        }
        return result.toString();
    }

    /**
     * Asks the player whether to leave the game; the callback runs only when the player confirms.
     */
    public static void showExitDialog(final Activity activity, final OnExitCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("提示")
                        .setMessage("確定要離開遊戲嗎？")
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onComplete();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }

    public interface OnExitCallback {
        void onComplete();
    }
}

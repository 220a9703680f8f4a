/*
 * Finds the channel implementation class by name and loads it by reflection. On first use it
 * copies a channel-to-class-name JSON map into a static cache, looks up the configured channel in
 * that cache, and loads the matching class. Problems do not throw. Instead they show toasts on the
 * UI thread, and the method returns null when no class can be loaded.
 */
package com.ixlefen.commonsdk.api;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.yw.game.sdk.utils.ChannelSDKUtils;
import com.yw.game.sdk.utils.L;
import com.yw.game.sdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ApiWraper {
    private static final String TAG = ApiWraper.class.getSimpleName();
    /**
     * Filled once from the channel JSON. If that JSON is missing, the map stays empty and loading
     * is tried again on the next call.
     */
    private static HashMap<String, String> apiClassMap = new HashMap<>();

    private ApiWraper() {
    }

    public static Class getChannelClass(final Activity activity) {
        if (apiClassMap.isEmpty()) {
            JSONObject channelInfo = ChannelSDKUtils.getChannelClassJson(activity);
            if (channelInfo != null) {
                for (Iterator<String> iterator = channelInfo.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    // optString turns non-string values into their string form.
                    String value = channelInfo.optString(key);
                    apiClassMap.put(key, value);
                }
            } else {
                L.e(TAG, "cannot found class info file.");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showLong(activity, "\u7f3a\u5c11\u8d44\u6e90\u6587\u4ef6\uff0c\u8bf7\u68c0\u67e5");
                    }
                });
            }
        }

        String channelId = ChannelSDKUtils.getChannel(activity);
        Log.e(TAG, "channel:" + channelId);
        // An empty channel only shows a toast, and the lookup below still runs with it.
        if (TextUtils.isEmpty(channelId)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showLong(activity,
                            "\u8bf7\u914d\u7f6e\u6e20\u9053\uff0c\u5f53\u524d\u9ed8\u8ba4\u4f7f\u7528\u6a21\u62df\u6e20\u9053");
                }
            });
        }

        String className = apiClassMap.get(channelId);
        if (TextUtils.isEmpty(className)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showLong(activity, "\u5f53\u524d\u4f7f\u7528\u6a21\u62df\u6e20\u9053");
                }
            });
            // An empty name makes Class.forName throw ClassNotFoundException, so the method
            // returns null.
            className = "";
        }

        Class clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Returns null whenever loading fails, so callers must check for it.
        return clazz;
    }
}

// Stand-in for the union framework (com.yw.game), outside code no registry serves: only the members the app calls.
package com.yw.game.sdk.http;

import android.content.Context;
import android.text.TextUtils;

import com.yw.game.sdk.utils.ChannelSDKUtils;

/**
 * Holds the common SDK server's base URL: the system property {@link #SERVER_PROPERTY} when set,
 * otherwise "serverUrl" of the shipped channel configuration.
 */
public class ApiConfig {
    public static final String SERVER_PROPERTY = "yw.server";
    private static String baseUrl = "";

    public static void init(Context context) {
        String url = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(url)) {
            url = ChannelSDKUtils.getServerUrl(context);
        }
        baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Without a trailing slash; "" until init has run.
     */
    public static String getBaseUrl() {
        return baseUrl;
    }
}

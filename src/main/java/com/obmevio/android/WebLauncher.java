/*
 * Static helpers that open MyWebViewActivity for a URL, either started directly or for a result
 * under request code 101.
 */
package com.obmevio.android;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import app.util.Logger;
import com.obmevio.android.widget.MyWebViewActivity;

public class WebLauncher {
    public static void openWebView(Activity activity, String url) {
        Logger.log("invokeWeb", url);
        if (!TextUtils.isEmpty(url) && activity != null) {
            // Always passes true as the third flag; openWebViewWithMode lets the caller choose it
            // and checks neither url nor activity.
            MyWebViewActivity.start(activity, url, true);
        }
    }

    public static void openWebViewWithMode(Activity activity, String url, boolean authorized) {
        MyWebViewActivity.start(activity, url, authorized);
    }

    public static void openWebViewForResult(Activity activity, String url) {
        if (!TextUtils.isEmpty(url) && activity != null) {
            Intent intent = MyWebViewActivity.createIntent(activity, url, false);
            // The result returns to this activity's onActivityResult with request code 101.
            activity.startActivityForResult(intent, 101);
        }
    }
}

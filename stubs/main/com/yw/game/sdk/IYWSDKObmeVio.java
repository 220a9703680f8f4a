// Stand-in for the union framework (com.yw.game), outside code no registry serves: only the members the app calls.
package com.yw.game.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.yw.game.sdk.callback.OnShareCallback;
import com.yw.game.sdk.callback.OnWeGameClickCallback;

import java.util.List;

import org.json.JSONObject;

/**
 * The extra calls of an obmevio channel: click listener, share, widget and analytics.
 */
public interface IYWSDKObmeVio {
    void setClickListener(OnWeGameClickCallback weGameClickCallback);

    void share(Activity activity, int shareType, String url, OnShareCallback callback,
               List<Uri> videoFileUri, List<Bitmap> bitmaps);

    void addWidget(boolean addBBS);

    void removeWidget();

    void firebaseAnalyticsEvent(String eventName, JSONObject bundle);

    void adjustTrackEvent(JSONObject jsonObject);
}

// Stand-in for the union framework (com.yw.game), outside code no registry serves: only the members the app calls.
package com.yw.game.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.yw.game.sdk.callback.OnGetBalanceCallback;
import com.yw.game.sdk.callback.OnRealNameCallback;
import com.yw.game.sdk.callback.OnShareCallback;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * What the game calls: Activity first, results through the common SDK's event handler.
 */
public interface IYWSDKProvider {
    void init(Activity activity, JSONObject jsonObject);

    void login(Activity activity, JSONObject extInfo);

    void pay(Activity activity, JSONObject jsonObject);

    void getYinYongBaoBalance(Activity activity, JSONObject payParams, OnGetBalanceCallback onGetBalanceCallback);

    void getRealNameInfo(Activity activity, OnRealNameCallback onRealNameCallback);

    void showMenubar(Activity activity);

    void hideMenubar(Activity activity);

    void logout(Activity activity, JSONObject jsonObject);

    void exit(Activity activity, JSONObject extInfo);

    void setExtraData(Activity activity, HashMap<String, Object> uploadUserInfoMap);

    boolean hasLogout(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void share(Activity activity, int type, String dataString,
               List<Uri> imageUrlList, List<Bitmap> bitmapList, OnShareCallback onShareCallback);

    void addWidget(Activity activity, boolean addBBS);

    void removeWidget(Activity activity);

    void firebaseAnalyticsEvent(Activity activity, String eventName, JSONObject bundle);

    void adjustTrackEvent(Activity activity, JSONObject jsonObject);
}

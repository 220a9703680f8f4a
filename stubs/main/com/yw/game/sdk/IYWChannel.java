// Stand-in for the union framework (com.yw.game), outside code no registry serves: only the members the app calls.
package com.yw.game.sdk;

import android.app.Activity;

import com.yw.game.sdk.callback.OnChannelExitCallback;
import com.yw.game.sdk.callback.OnChannelInitedCallback;
import com.yw.game.sdk.callback.OnChannelLoginCallback;
import com.yw.game.sdk.callback.OnChannelLogoutCallback;
import com.yw.game.sdk.callback.OnChannelPayCallback;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A channel's account and payment calls; each reports through its own callback.
 */
public interface IYWChannel {
    void init(Activity activity, OnChannelInitedCallback callback);

    void login(Activity activity, JSONObject playerInfo, OnChannelLoginCallback callback);

    void logout(Activity activity, JSONObject playerInfo, OnChannelLogoutCallback callback);

    void pay(Activity activity, JSONObject productInfo, OnChannelPayCallback callback);

    void exit(Activity activity, JSONObject playerExitInfo, OnChannelExitCallback callback);

    void setExtraData(Activity activity, HashMap<String, String> extraData);
}

// Stand-in for the union framework (com.yw.game), outside code no registry serves: only the members the app calls.
package com.yw.game.sdk;

import android.app.Activity;

import com.yw.game.sdk.callback.OnRealNameCallback;

/**
 * A channel's real-name (anti-addiction) calls.
 */
public interface IYWRealName {
    void getRealNameInfo(Activity activity, OnRealNameCallback callback);

    boolean isSupportAntiAddiction(Activity activity);
}

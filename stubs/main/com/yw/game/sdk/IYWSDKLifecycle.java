// Stand-in for the union framework (com.yw.game), outside code no registry serves: only the members the app calls.
package com.yw.game.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * The game activity's lifecycle, handed on to a channel.
 */
public interface IYWSDKLifecycle {
    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Activity activity, Intent intent);

    void onDestroy(Activity activity);
}

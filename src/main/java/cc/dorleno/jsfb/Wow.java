/*
 * Main game activity on the Cocos2d-x engine. It keeps a static reference to the latest created
 * instance and forwards each lifecycle event, saved state, new intent, configuration change and
 * activity result to the application's delivery object, always after the superclass handler has
 * run. Activity results also reach a web chrome client. The back key is consumed and turned into a
 * delivery terminate request.
 */
package cc.dorleno.jsfb;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import cc.dorleno.jsfb.delivery.QDeliveryHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's main activity. It hands its lifecycle to the application's delivery; the back key
 * asks the delivery to terminate (the SDK's exit UI).
 */
public class Wow extends Cocos2dxActivity {
    /**
     * Set in onCreate and left as is in onDestroy; a later instance overwrites it.
     */
    private static Wow s_instance;

    /**
     * Null until onCreate has run.
     */
    public static Wow instance() {
        return s_instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so instance() stays null while the engine's own onCreate runs.
        s_instance = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each forward calls WowApplication.instance() without a null check, so the application
        // instance must exist before the activity starts.
        WowApplication.instance().delivery().onActivityStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WowApplication.instance().delivery().onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WowApplication.instance().delivery().onActivityPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        WowApplication.instance().delivery().onActivityStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        WowApplication.instance().delivery().onActivityReStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WowApplication.instance().delivery().onActivityDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Called after super, so the delivery sees the bundle with the activity's own state
        // already written.
        WowApplication.instance().delivery().onActivitySaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WowApplication.instance().delivery().onActivityNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WowApplication.instance().delivery().onActivityConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The delivery sees the result first, then the web chrome client.
        WowApplication.instance().delivery().onActivityResult(requestCode, resultCode, data);
        // The engine's web view picks files through WowWebChromeClient, whose state is shared.
        new WowWebChromeClient(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            QDeliveryHelper.deliveryTerminate();
            // Returning true consumes the key, so the default finish on back never happens and
            // leaving the game goes through the terminate flow.
            return true;
        }
        // Other keys keep the engine's handling.
        return super.onKeyDown(keyCode, event);
    }
}

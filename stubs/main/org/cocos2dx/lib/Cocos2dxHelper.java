// Stand-in for Cocos2d-x's Cocos2dxHelper (the engine host): the writable folder of the app.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static String writablePath = "";

    /**
     * Called by Cocos2dxActivity.onCreate.
     */
    static void init(Activity activity) {
        writablePath = activity.getFilesDir().getAbsolutePath();
    }

    public static String getCocos2dxWritablePath() {
        return writablePath;
    }
}

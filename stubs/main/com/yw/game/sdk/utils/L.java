// Stand-in for the union framework (com.yw.game), outside code no registry serves: only the members the app calls.
package com.yw.game.sdk.utils;

import android.app.Activity;
import android.util.Log;

/**
 * Log: errors always, debug lines only when the meta-data yw_debug_mode is true (read by init).
 */
public class L {
    private static boolean debug;

    public static void init(Activity activity) {
        debug = Utils.getMetaBoolean(activity, "yw_debug_mode");
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void d(String tag, String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }
}

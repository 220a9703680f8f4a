// Stand-in for the union framework (com.yw.game), outside code no registry serves: only the members the app calls.
package com.yw.game.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

public class Utils {
    /**
     * Server time minus this device's elapsed time, in milliseconds; set by setServerTime.
     */
    private static long serverTimeOffset;

    /**
     * A boolean meta-data value of the application; false when absent.
     */
    public static boolean getMetaBoolean(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.getBoolean(key);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void setServerTime(long serverTimeMillis) {
        serverTimeOffset = serverTimeMillis - SystemClock.elapsedRealtime();
    }
}

// Stand-in for the union framework (com.yw.game), outside code no registry serves: only the members the app calls.
package com.yw.game.sdk.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showLong(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    public static void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}

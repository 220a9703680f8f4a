// Stand-in for the union framework (com.yw.game), outside code no registry serves: only the members the app calls.
package com.yw.game.sdk.utils;

import android.content.Context;

public class DensityUtils {
    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

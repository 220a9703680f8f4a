// Stand-in for the union framework (com.yw.game), outside code no registry serves: only the members the app calls.
package com.yw.game.sdk;

import android.content.Context;

/**
 * Holds the application context for the framework.
 */
public class YwConfig {
    private static final YwConfig INSTANCE = new YwConfig();
    private Context context;

    public static YwConfig getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}

// Stand-in for the union framework (com.yw.game), outside code no registry serves: only the members the app calls.
package com.yw.game.union;

import android.app.Application;

/**
 * The framework's Application base; the common SDK's application extends it.
 */
public class ChannelApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}

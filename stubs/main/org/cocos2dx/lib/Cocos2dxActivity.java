// Stand-in for Cocos2d-x's Cocos2dxActivity (the engine host; no renderer is rebuilt): a plain Activity
// with a stand-in GL thread, on which runOnGLThread runs the runnables in order.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

public class Cocos2dxActivity extends Activity {
    private HandlerThread glThread;
    private Handler glHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        glThread = new HandlerThread("GLThread");
        glThread.start();
        glHandler = new Handler(glThread.getLooper());
    }

    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        glThread.quitSafely();
    }
}

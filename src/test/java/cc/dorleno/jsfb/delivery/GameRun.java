package cc.dorleno.jsfb.delivery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import cc.dorleno.jsfb.Wow;

import com.facebook.internal.FacebookInitProvider;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.AccountServer;
import standin.CommonSdkServer;
import standin.ShadowQDeliveryHelper;

/**
 * The game started as on a device: Android's part (the manifest's Facebook init provider, the
 * INTERNET grant, the launcher activity), both servers on this machine, then deliveryInit from
 * the game's GL thread until the native side hears nativeInitializeFinished.
 */
class GameRun {
    final CommonSdkServer commonServer;
    final AccountServer accountServer = new AccountServer();
    final ActivityController<Wow> controller;

    GameRun() throws Exception {
        commonServer = new CommonSdkServer();
        commonServer.setGameInfo("YOUR_GAME_ID", true, 30, "", "");
        accountServer.start();
        System.setProperty("yw.server", commonServer.url());
        System.setProperty("wgsdk.server", accountServer.url());
        ShadowQDeliveryHelper.reset();

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        controller = Robolectric.buildActivity(Wow.class).setup();

        Wow.instance().runOnGLThread(QDeliveryHelper::deliveryInit);
        if (!awaitCall("nativeInitializeFinished()")) {
            throw new AssertionError("init did not finish: " + ShadowQDeliveryHelper.calls());
        }
        ShadowQDeliveryHelper.reset();
    }

    void stop() {
        commonServer.stop();
        accountServer.stop();
        System.clearProperty("yw.server");
        System.clearProperty("wgsdk.server");
    }

    /** Runs the main looper until the native side got the call (it may come on the GL thread). */
    static boolean awaitCall(String call) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowQDeliveryHelper.calls().contains(call)) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    static List<String> calls() {
        return ShadowQDeliveryHelper.calls();
    }
}

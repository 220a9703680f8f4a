// The start: does the host's part and no more. Android's part (the application and the launcher
// activity, from the manifest) under Robolectric, then the game's part: QDeliveryHelper called as
// the game's C++ would call it. Prints each native callback and the screen that shows.
// Run: mvn -q test -Dtest=StartGame -Dsurefire.failIfNoSpecifiedTests=false
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import cc.dorleno.jsfb.Wow;
import cc.dorleno.jsfb.delivery.QDeliveryHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AccountServer;
import standin.CommonSdkServer;
import standin.ShadowQDeliveryHelper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowQDeliveryHelper.class)
public class StartGame {
    private static final long WAIT_MS = 30000;

    @Test
    public void start() throws Exception {
        CommonSdkServer server = new CommonSdkServer();
        // The game id the delivery sends (QDeliveryIxleFen.initSdk).
        server.setGameInfo("YOUR_GAME_ID", true, 30, "", "");
        System.setProperty("yw.server", server.url());
        System.out.println("[start] common SDK server: " + server.url());
        AccountServer accounts = new AccountServer();
        accounts.start();
        System.setProperty("wgsdk.server", accounts.url());
        System.out.println("[start] account SDK server: " + accounts.url());
        ShadowQDeliveryHelper.reset();
        try {
            // Android's part: the application from the manifest, then its launcher activity.
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("[start] application: " + app.getClass().getName());
            // The platform creates the manifest's content providers at app start.
            for (ProviderInfo provider : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class));
            }
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("[start] launched: " + activity.getClass().getName());

            // The game's part: init, and login once init has finished.
            Wow.instance().runOnGLThread(QDeliveryHelper::deliveryInit);
            System.out.println("[game] deliveryInit()");
            run(activity);
        } finally {
            server.stop();
            accounts.stop();
            System.clearProperty("yw.server");
            System.clearProperty("wgsdk.server");
        }
    }

    /**
     * Runs the main thread until a screen waits for the player or the time is up.
     */
    private static void run(Activity activity) throws InterruptedException {
        int callsSeen = 0;
        int toastsSeen = ShadowToast.shownToastCount();
        boolean loginAsked = false;
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> calls = ShadowQDeliveryHelper.calls();
            for (; callsSeen < calls.size(); callsSeen++) {
                String call = calls.get(callsSeen);
                System.out.println("[native] " + call);
                if (call.startsWith("nativeInitializeFinished") && !loginAsked) {
                    loginAsked = true;
                    Wow.instance().runOnGLThread(QDeliveryHelper::deliveryLogin);
                    System.out.println("[game] deliveryLogin()");
                }
                if (call.startsWith("nativeLoginFinished")) {
                    return;
                }
            }
            if (ShadowToast.shownToastCount() > toastsSeen) {
                toastsSeen = ShadowToast.shownToastCount();
                System.out.println("[screen] toast: " + ShadowToast.getTextOfLatestToast());
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("[screen] dialog: " + shadowOf(dialog).getTitle()
                        + " / " + shadowOf(dialog).getMessage());
                return;
            }
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null && started.getComponent() == null) {
                // A system screen (the storage permission request); the game goes on behind it.
                System.out.println("[screen] system: " + started.getAction());
            } else if (started != null) {
                System.out.println("[screen] activity: " + started.getComponent());
                return;
            }
            Thread.sleep(50);
        }
        System.out.println("[start] nothing more after " + WAIT_MS / 1000 + " s");
    }
}

/*
 * Drives a game started by GameRun through logout and the back key. Each test gets a fresh GameRun
 * in start, whose servers are stopped in stop. The logout test waits for the native error-code
 * call, checks that the player is no longer logged in, sends deliveryLogin again and watches the
 * application's started activities for the login screen. The back-key test works the exit dialog
 * through the main looper.
 */
package cc.dorleno.jsfb.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import cc.dorleno.jsfb.Wow;

import com.obmevio.android.WGLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ShadowQDeliveryHelper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowQDeliveryHelper.class)
public class LogoutExitTest {
    private GameRun game;

    @Before
    public void start() throws Exception {
        game = new GameRun();
    }

    @After
    public void stop() {
        game.stop();
    }

    @Test
    public void logoutReachesTheGameAndALaterLoginStartsAgain() throws Exception {
        QDeliveryHelper.deliveryLogout();

        // The trailing 1 belongs to the exact text the shadow records, and calls is matched by
        // string equality, so only that form ends the wait.
        String expected = "nativeReceiveErrorCode(" + QDeliveryCode.ERROR_CODE_LOGOUT_SUCCESS + ", 1)";
        assertTrue(GameRun.calls().toString(), GameRun.awaitCall(expected));
        assertFalse(QDeliveryHelper.deliveryIsLoggedIn());

        // Clearing the queue first means the loop below can only find an activity started by this
        // later login, not one queued earlier.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Wow.instance().runOnGLThread(QDeliveryHelper::deliveryLogin);
        Intent login = null;
        // Polls for up to 5 seconds and idles the main looper each round, because deliveryLogin
        // runs on the GL thread and the start may be posted back to the main thread.
        for (long end = System.currentTimeMillis() + 5000; login == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(WGLoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void backKeyAsksToLeaveAndConfirmingFinishesTheGame() {
        Wow wow = Wow.instance();
        wow.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Idling lets posted UI work run before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(wow.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // isFinishing turns true once finish() is called, so the confirm button is judged without
        // destroying the activity.
        assertTrue(wow.isFinishing());
    }
}

/*
 * Checks that init reports a network failure when the common-SDK server address points at a port
 * where nothing listens. The test takes a free loopback port and closes it, sets yw.server to it,
 * launches the game activity and sends deliveryInit from the GL thread. It then polls the main
 * looper for a showing alert dialog, checks that init neither completed nor reached native code,
 * and searches the activity's log for an INIT_fail entry carrying ERROR_NETWORK.
 */
package cc.dorleno.jsfb.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import cc.dorleno.jsfb.Wow;

import com.ixlefen.commonsdk.tasks.YWCommonSDKTask;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.ShadowQDeliveryHelper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowQDeliveryHelper.class)
public class QDeliveryIxleFenInitTest {

    @After
    public void clearServer() {
        // Removes the dead address so later tests in the same JVM do not start with it.
        System.clearProperty("yw.server");
    }

    @Test
    public void initFailsWith8001WhenServerDoesNotAnswer() throws Exception {
        int port;
        // Port 0 lets the system pick a free port; closing the socket when the try ends leaves
        // that port with no listener, so the init request finds no server.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        System.setProperty("yw.server", "http://127.0.0.1:" + port);
        ShadowQDeliveryHelper.reset();
        Robolectric.buildActivity(Wow.class).setup();

        Wow.instance().runOnGLThread(QDeliveryHelper::deliveryInit);
        AlertDialog dialog = null;
        // Only a showing dialog ends the loop, which gives up after 10 seconds and leaves dialog
        // null for the assertion below.
        for (long end = System.currentTimeMillis() + 10000; dialog == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            dialog = latest != null && latest.isShowing() ? latest : null;
        }

        assertNotNull("the 8001 retry dialog", dialog);
        assertEquals("平台驗證失敗，建議確認網路情況後，再次嘗試。", shadowOf(dialog).getMessage().toString());
        assertFalse(QDeliveryHelper.deliveryIsInited());
        assertFalse(ShadowQDeliveryHelper.calls().contains("nativeInitializeFinished()"));
        // The 8001 comes from the unanswered request, not from a later step.
        boolean networkFailure = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DldlWowActivity")) {
            // The |= keeps the flag true once any single entry matches, so other log lines under
            // the same tag do not clear it.
            networkFailure |= item.msg.startsWith("INIT_fail")
                    && item.msg.contains("\"resultCode\":" + YWCommonSDKTask.ERROR_NETWORK);
        }
        assertTrue(networkFailure);
    }
}

/*
 * Checks that a started game reports Adjust events and passes its activity lifecycle on to the
 * channel SDK. start turns on yw_debug_mode in the application's meta-data and only then builds
 * GameRun. The lifecycle test reads the WeGameChannelGameSDK log entries in order. The Adjust test
 * reads the tracked-event list kept by the Adjust class.
 */
package cc.dorleno.jsfb.delivery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cc.dorleno.jsfb.Wow;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import standin.ShadowQDeliveryHelper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowQDeliveryHelper.class)
public class ReportAndLifecycleTest {
    private GameRun game;

    @Before
    public void start() throws Exception {
        // a debug build (meta-data yw_debug_mode), so the channel logs each call it gets
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putBoolean("yw_debug_mode", true);
        // The meta-data is written before GameRun so that it is already present when the game
        // starts.
        game = new GameRun();
    }

    @After
    public void stop() {
        game.stop();
    }

    @Test
    public void adjustDataIsTrackedWithRevenueInTwd() {
        // Drops any events tracked during init, so index 0 below is this report.
        Adjust.clearTrackedEvents();

        QDeliveryHelper.deliveryReportAdjustData("abc123", "first_purchase", "4.99");

        List<AdjustEvent> events = Adjust.getTrackedEvents();
        assertEquals(1, events.size());
        assertEquals("abc123", events.get(0).getEventToken());
        // The revenue string "4.99" has to come back as exactly 4.99, since the delta is 0.
        assertEquals(4.99, events.get(0).getRevenue(), 0);
        assertEquals("TWD", events.get(0).getCurrency());

        // an event without revenue is tracked without one
        QDeliveryHelper.deliveryReportAdjustData("def456", "login", "");
        // Index 1 holds only because of the clear and the single report before it; an empty
        // revenue string leaves the revenue null.
        assertEquals(null, Adjust.getTrackedEvents().get(1).getRevenue());
    }

    @Test
    public void wowLifecycleReachesTheChannel() {
        // Clearing the log drops init-time entries, so the list starts with onPause.
        ShadowLog.clear();
        // restart runs onRestart and then onStart, which is why the expected list has onStart
        // after onRestart and before onResume.
        game.controller.pause().stop().restart().resume().newIntent(new Intent());
        Intent pick = new Intent(Intent.ACTION_PICK);
        Wow.instance().startActivityForResult(pick, 1);
        // receiveResult delivers onActivityResult to the game activity for the ACTION_PICK
        // request, and that callback is logged without parentheses, unlike the others.
        shadowOf(Wow.instance()).receiveResult(pick, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        List<String> seen = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WeGameChannelGameSDK")) {
            seen.add(item.msg);
        }
        assertEquals(Arrays.asList("onPause()", "onStop()", "onRestart()", "onStart()", "onResume()",
                "onNewIntent()", "onActivityResult"), seen);
    }
}

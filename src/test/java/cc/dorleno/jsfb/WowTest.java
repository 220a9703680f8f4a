/*
 * Checks the main activity Wow and WowApplication: that the manifest starts them with a
 * QDeliveryIxleFen delivery, that Wow hands its lifecycle callbacks to the application's delivery
 * in order, that a rotation keeps the same activity, and that Wow passes activity results back to
 * a WowWebChromeClient file chooser. recordDelivery puts a RecordingDelivery into WowApplication's
 * private _delivery field by reflection, so the calls that follow land in its list. That swap has
 * to come before buildActivity, or the first Start and Resume go to the real delivery.
 */
package cc.dorleno.jsfb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import cc.dorleno.jsfb.delivery.QDelivery;
import cc.dorleno.jsfb.delivery.QDeliveryIxleFen;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.ShadowFileChooserParams;

@RunWith(RobolectricTestRunner.class)
public class WowTest {

    @Test
    public void appStartsFromManifest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, WowApplication.instance());
        // The delivery the application sets up is the QDeliveryIxleFen kind.
        assertTrue(WowApplication.instance().delivery() instanceof QDeliveryIxleFen);

        // The launcher class comes from the package manager, not a name in the test; with no
        // launcher entry this intent is null and the test fails.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume; the launched activity must be the one
        // Wow.instance() returns.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        assertSame(activity, Wow.instance());
    }

    @Test
    public void wowForwardsLifecycleToDelivery() throws Exception {
        RecordingDelivery delivery = recordDelivery();
        ActivityController<Wow> controller = Robolectric.buildActivity(Wow.class).setup();
        Wow wow = controller.get();
        // Android follows onRestart with onStart, so this chain records Pause, Stop, ReStart,
        // Start, Resume.
        controller.pause().stop().restart().resume();
        controller.saveInstanceState(new Bundle());
        controller.newIntent(new Intent());
        wow.onConfigurationChanged(new Configuration());
        // The expected "Result 9001" shows the request code reaches the delivery unchanged.
        wow.onActivityResult(9001, Activity.RESULT_OK, new Intent());
        // In the expected list the back key reaches the delivery as terminate, between the result
        // and the final pause.
        wow.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.pause().stop().destroy();

        // The whole list must match exactly, so a missing, extra or reordered hook fails the test.
        assertEquals(Arrays.asList("Start", "Resume", "Pause", "Stop", "ReStart", "Start", "Resume",
                "SaveInstanceState", "NewIntent", "ConfigurationChanged", "Result 9001", "terminate",
                "Pause", "Stop", "Destroy"), delivery.calls);
    }

    @Test
    public void rotationKeepsTheRunningGame() throws Exception {
        RecordingDelivery delivery = recordDelivery();
        ActivityController<Wow> controller = Robolectric.buildActivity(Wow.class).setup();
        Wow wow = controller.get();

        // configurationChange recreates the activity unless its manifest entry handles the change.
        // The same instance and a single ConfigurationChanged therefore show Wow keeps running
        // through a rotation.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());

        assertSame(wow, controller.get());
        assertEquals(Arrays.asList("Start", "Resume", "ConfigurationChanged"), delivery.calls);
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void pageFileChooserGetsTheResultThatWowReceives() {
        // The real Wow is used, so results travel through Wow's own result handling before they
        // reach the client.
        Wow wow = Robolectric.buildActivity(Wow.class).setup().get();
        WowWebChromeClient client = new WowWebChromeClient(wow);
        List<Uri[]> answers = new ArrayList<>();
        Uri picked = Uri.parse("content://media/external/images/1");

        client.onShowFileChooser(new WebView(wow), answers::add, new GameHelpersTest.Params());
        ShadowActivity.IntentForResult request = shadowOf(wow).getNextStartedActivityForResult();
        // receiveResult answers the request through the activity, so Wow must hand the picked Uri
        // to the client.
        shadowOf(wow).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // A second request, made after the first was answered, is cancelled with no data.
        client.onShowFileChooser(new WebView(wow), answers::add, new GameHelpersTest.Params());
        request = shadowOf(wow).getNextStartedActivityForResult();
        shadowOf(wow).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

        // There is one answer per request: the picked Uri wrapped in an array, then null for the
        // cancel.
        assertEquals(2, answers.size());
        assertArrayEquals(new Uri[] {picked}, answers.get(0));
        assertNull(answers.get(1));
    }

    /** The real delivery ends the process on destroy: the application records the calls instead. */
    private static RecordingDelivery recordDelivery() throws Exception {
        RecordingDelivery delivery = new RecordingDelivery();
        // The field is private, so it is set by reflection; renaming it breaks this with
        // NoSuchFieldException.
        Field field = WowApplication.class.getDeclaredField("_delivery");
        field.setAccessible(true);
        field.set(WowApplication.instance(), delivery);
        return delivery;
    }

    /**
     * Records each hook it overrides as a short name in call order; the other hooks keep
     * QDelivery's behaviour.
     */
    static class RecordingDelivery extends QDelivery {
        final List<String> calls = new ArrayList<>();

        @Override public void onActivityStart() { calls.add("Start"); }
        @Override public void onActivityResume() { calls.add("Resume"); }
        @Override public void onActivityPause() { calls.add("Pause"); }
        @Override public void onActivityStop() { calls.add("Stop"); }
        @Override public void onActivityDestroy() { calls.add("Destroy"); }
        @Override public void onActivityReStart() { calls.add("ReStart"); }
        @Override public void onActivitySaveInstanceState(Bundle outState) { calls.add("SaveInstanceState"); }
        @Override public void onActivityNewIntent(Intent intent) { calls.add("NewIntent"); }
        @Override public void onActivityConfigurationChanged(Configuration newConfig) { calls.add("ConfigurationChanged"); }
        /**
         * The request code is part of the entry, so the test can check it was passed through.
         */
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("Result " + requestCode); }
        /**
         * Recording instead of ending the process lets the later Pause, Stop and Destroy be seen.
         */
        @Override public void terminate() { calls.add("terminate"); }
    }
}

/*
 * Exercises three helpers of the game directly, with no game activity running: a notification
 * posted through WowNotification, the WowRechargeBalance dialog, and the WowWebChromeClient file
 * chooser in both its single-Uri and its FileChooserParams forms. Each test builds its own context
 * or bare Activity, calls the helper, and reads back through Robolectric shadows what Android
 * recorded: the posted notification, the dialog's views, or the activity started for a result. The
 * ShadowFileChooserParams shadow is installed for every test in the class.
 */
package cc.dorleno.jsfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.ShadowFileChooserParams;

/**
 * The game's helpers that no Java calls: notification, recharge-balance dialog, WebView file chooser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileChooserParams.class)
public class GameHelpersTest {

    @Test
    public void notificationIsPostedAndItsTapOpensTheActivity() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The id passed here is 5, but the test expects the notification under id 105 in the
        // manager.
        WowNotification.doNotify(app, Wow.class.getName(), "ticker", "Energy full", "Come back", 5);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // If nothing was posted under 105, this returns null and the next line fails.
        Notification posted = shadowOf(nm).getNotification(105);
        assertEquals("Energy full", posted.extras.getString(Notification.EXTRA_TITLE));
        // The small icon is resolved by resource name, so the expected value is the app's drawable
        // named icon.
        assertEquals(app.getResources().getIdentifier("icon", "drawable", app.getPackageName()),
                posted.getSmallIcon().getResId());
        // Sending the content intent and then idling the main looper lets Robolectric record the
        // start it carries; the tap must reopen Wow.
        posted.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Wow.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void rechargeBalanceShowsItsTextsAndAnswersItsButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WowRechargeBalance dialog = new WowRechargeBalance(activity, android.R.style.Theme_Dialog);
        List<String> clicks = new ArrayList<>();
        // The three amounts are expected verbatim in text1, text2 and text3, in argument order.
        dialog.setMessage("60", "30", "120");
        // Both listeners append to one list, so the final check proves each fired and that confirm
        // ran before close.
        dialog.setConformOnclickListener("Buy", () -> clicks.add("conform"));
        dialog.setCloseOnclickListener(() -> clicks.add("close"));
        dialog.show();

        assertEquals("60", text(dialog, "text1"));
        assertEquals("30", text(dialog, "text2"));
        assertEquals("120", text(dialog, "text3"));
        assertEquals("Buy", text(dialog, "yes"));
        dialog.findViewById(id(dialog, "yes")).performClick();
        dialog.findViewById(id(dialog, "no")).performClick();
        assertEquals(List.of("conform", "close"), clicks);
    }

    /**
     * Looks a view id up by name in the dialog's package; getIdentifier returns 0 for an unknown
     * name, and the lookup in text then fails.
     */
    private static int id(WowRechargeBalance dialog, String name) {
        Context c = dialog.getContext();
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    private static String text(WowRechargeBalance dialog, String name) {
        return ((TextView) dialog.findViewById(id(dialog, name))).getText().toString();
    }

    @Test
    public void legacyFileChooserAnswersResult101Once() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WowWebChromeClient client = new WowWebChromeClient(activity);
        List<Object> answers = new ArrayList<>();
        Uri picked = Uri.parse("content://media/external/images/1");

        // The cast selects the single-Uri ValueCallback, so the answer recorded is a Uri, not a
        // Uri array.
        client.openFileChooser((ValueCallback<Uri>) answers::add);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, request.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        // The result goes straight to the client with the same request code 101, not through the
        // activity.
        client.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, answers.get(0));
        // each request is answered once
        client.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(picked));
        // The second result must find nothing left to answer, so the list stays at one entry.
        assertEquals(1, answers.size());
    }

    @Test
    public void fileChooserWithNoPickerAnswersNull() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves the intent, which puts the client in the no-picker case.
        shadowOf(activity.getApplication()).checkActivities(true);
        List<Uri[]> answers = new ArrayList<>();

        new WowWebChromeClient(activity).onShowFileChooser(new WebView(activity), answers::add, new Params());

        // The callback must still be answered exactly once, and with null.
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    /** What the WebView hands over for an <input type=file>. */
    static class Params extends WebChromeClient.FileChooserParams {
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        /**
         * Asks for any openable image, matching the single accept type above; WowTest reuses this
         * class.
         */
        @Override public Intent createIntent() {
            return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
        }
    }
}

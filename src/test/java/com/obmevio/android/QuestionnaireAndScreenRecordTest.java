/*
 * Tests the questionnaire and the screen-recording page inside a running game, after GameRun has
 * logged a member in during setup. The poll test puts a poll file on the server, asks the SDK to
 * show the poll for trigger LEVEL_10, taps an answer, checks both the SDK's local polled ids and
 * the server's records, then checks that asking again shows nothing. The recording test walks from
 * the floating ball to the record page and answers, in order, the overlay settings screen, the
 * runtime permission request and the capture consent. It then checks the recording service is
 * started, and stopped by a second call. startedForResult drains the game activity's queue of
 * activities started for a result until it finds a request code.
 */
package com.obmevio.android;

import static cc.dorleno.jsfb.delivery.GameRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.screenrecord.ScreenRecordFragment;
import cc.dorleno.jsfb.Wow;
import cc.dorleno.jsfb.delivery.GameRun;

import com.obmevio.android.record.service.ScreenRecordService;
import com.obmevio.android.utility.StringUtils;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import poll.PollFragment;
import standin.AccountServer;
import standin.ShadowQDeliveryHelper;

/**
 * From the start (the game's deliveryInit), after a member login left as the login screen leaves
 * it: the questionnaire and the screen recording page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowQDeliveryHelper.class)
public class QuestionnaireAndScreenRecordTest {
    /**
     * One poll, id 7, on trigger LEVEL_10, with four items, 71 to 74; item 74 has button_type 0
     * and the rest have 1. The second item shown, 72, is the one tapped below.
     */
    private static final String POLL = "{\"data\":{\"7\":{\"poll_id\":7,\"trigger_code\":\"LEVEL_10\",\"subject\":\"Fun?\","
            + "\"description\":\"Tell us\",\"start_date\":0,\"end_date\":4102444800,\"items\":["
            + "{\"poll_item_id\":71,\"title\":\"Yes\",\"message\":\"Thanks\",\"button_type\":1},"
            + "{\"poll_item_id\":72,\"title\":\"So so\",\"message\":\"Thanks\",\"button_type\":1},"
            + "{\"poll_item_id\":73,\"title\":\"No\",\"message\":\"Thanks\",\"button_type\":1},"
            + "{\"poll_item_id\":74,\"title\":\"Skip\",\"message\":\"Sure?\",\"button_type\":0}]}}}";

    /**
     * Rebuilt for each test, so every test starts with a fresh game and a fresh member login.
     */
    private GameRun run;
    private AccountServer server;
    private Wow wow;
    /**
     * The logged-in member's uid, used to look up what the server recorded for them.
     */
    private String uid;

    @Before
    public void start() throws Exception {
        run = new GameRun();
        server = run.accountServer;
        wow = run.wow;
        uid = run.loginMember("player1", StringUtils.md5("secret1"));
    }

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void pollShowsOnceAndTheAnswerReachesTheServer() throws Exception {
        // The poll file is stored under the game code, so this game fetches it.
        server.putFile("upload/poll/" + WGSDK.get().getGameCode() + ".json", POLL);

        WGSDK.get().showQuestionnaire("LEVEL_10");
        // The fragment appears only after the file is fetched, so the test waits for it and its
        // view.
        waitFor(() -> poll() != null && poll().getView() != null, "the poll");
        assertEquals("Fun?", ((TextView) poll().getView().findViewById(R.id.textview_subject)).getText().toString());
        RecyclerView options = poll().getView().findViewById(R.id.recyclerview);
        // The list is measured and laid out by hand so its item views exist to click.
        options.measure(0, 0);
        options.layout(0, 0, 400, 800);
        // Child index 1 is the second item, poll_item_id 72.
        options.getChildAt(1).performClick();
        // The SDK adds id 7 to its polled ids once the answer is sent.
        waitFor(() -> WGSDK.get().getUserContext().getPolledIds().contains(7), "the answer");
        assertEquals(Collections.singletonList(7), server.polledIds(WGSDK.get().getGameCode(), uid));
        // The answer goes to the poll/poll endpoint, with the chosen item id as a string
        // parameter.
        AccountServer.Call answer = server.calls().stream().filter(c -> "poll/poll".equals(c.endpoint)).findFirst().get();
        assertEquals("72", answer.params.get("poll_item_id"));

        // the thanks dialog's button closes the poll; a second call does not show it again
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dismissal remove the poll fragment before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(poll());
        WGSDK.get().showQuestionnaire("LEVEL_10");
        // The second request shows nothing; the SDK logs poll is done under its tag, and the test
        // waits for that log line.
        waitFor(() -> ShadowLog.getLogsForTag(WGSDK.TAG).stream().anyMatch(l -> "poll is done.".equals(l.msg)), "poll is done");
        assertNull(poll());
    }

    @Test
    public void recordingStartsTheServiceGivenConsentAndTheSecondCallStopsIt() throws Exception {
        // home (ball tap), menu item 4, then the record button
        wow.findViewById(R.id.imageview_ball).performClick();
        // Idling lets the tap open the home menu before the pager is moved.
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) wow.findViewById(R.id.viewpager)).setCurrentItem(4);
        // Submit on the pager's item 4 opens that item's page in the container.
        wow.findViewById(R.id.button_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = wow.getFragmentManager().findFragmentById(R.id.container);
        assertEquals(ScreenRecordFragment.class, page.getClass());
        // The record button on ScreenRecordFragment starts the permission chain that follows.
        page.getView().findViewById(R.id.button_submit).performClick();

        ShadowActivity shadow = shadowOf(wow);
        // Overlay permission comes first, through the settings screen started for request 1005.
        ShadowActivity.IntentForResult overlay = startedForResult(1005);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        // The grant is set in ShadowSettings before the result, which comes back RESULT_CANCELED.
        ShadowSettings.setCanDrawOverlays(true);
        shadow.receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);

        // The names are read from the permission request started for 1004, and exactly those are
        // granted.
        String[] asked = startedForResult(1004).intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(wow.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Robolectric does not answer the request, so the test calls the proxy fragment's callback
        // itself with code 1004 and all names granted.
        wow.getFragmentManager().findFragmentByTag("proxy").onRequestPermissionsResult(1004, asked, granted);

        ShadowActivity.IntentForResult consent = startedForResult(1006);
        // The consent extra comes back from request 1006 and is passed on to the service intent.
        shadow.receiveResult(consent.intent, Activity.RESULT_OK, new Intent().putExtra("consent", "granted"));
        // Only intents with a component are considered, so the first of those is the recording
        // service.
        Intent started = shadowOf(wow.getApplication()).getAllStartedServices().stream()
                .filter(i -> i.getComponent() != null).findFirst().get();
        assertEquals(ScreenRecordService.class.getName(), started.getComponent().getClassName());
        assertEquals("granted", started.getStringExtra("consent"));
        // The default of -1 makes a missing extra fail, not pass as 0.
        assertEquals(0, started.getIntExtra("EXTRA_VIDEO_FORMAT", -1));
        shadowOf(Looper.getMainLooper()).idle();
        // Once recording starts, the page's container is gone from the game's view.
        assertNull(wow.findViewById(R.id.container));

        // Calling start while recording is running stops the service.
        WGSDK.get().startScreenRecording();
        Intent stopped = shadowOf(wow.getApplication()).getNextStoppedService();
        assertEquals(ScreenRecordService.class.getName(), stopped.getComponent().getClassName());
    }

    private PollFragment poll() {
        return (PollFragment) wow.getFragmentManager().findFragmentByTag("poll");
    }

    /** The next activity started for that request code (others, such as the start's storage request, are skipped). */
    private ShadowActivity.IntentForResult startedForResult(int requestCode) {
        // Intents before the match are taken off the queue and lost, so callers must look for the
        // codes in the order they are started.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(wow).getNextStartedActivityForResult()) != null; ) {
            if (next.requestCode == requestCode) {
                return next;
            }
        }
        throw new AssertionError("nothing started for " + requestCode);
    }
}

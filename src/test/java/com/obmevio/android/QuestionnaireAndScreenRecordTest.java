package com.obmevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import api.ApiClient;
import app.login2.LoginType;
import app.network.call.ApiCallback;
import app.screenrecord.ScreenRecordFragment;

import com.facebook.internal.FacebookInitProvider;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.event.EventError;
import com.obmevio.android.record.service.ScreenRecordService;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import poll.PollFragment;
import standin.AccountServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "retrofit2")
public class QuestionnaireAndScreenRecordTest {
    private static final String POLL = "{\"data\":{\"7\":{\"poll_id\":7,\"trigger_code\":\"LEVEL_10\",\"subject\":\"Fun?\","
            + "\"description\":\"Tell us\",\"start_date\":0,\"end_date\":4102444800,\"items\":["
            + "{\"poll_item_id\":71,\"title\":\"Yes\",\"message\":\"Thanks\",\"button_type\":1},"
            + "{\"poll_item_id\":72,\"title\":\"So so\",\"message\":\"Thanks\",\"button_type\":1},"
            + "{\"poll_item_id\":73,\"title\":\"No\",\"message\":\"Thanks\",\"button_type\":1},"
            + "{\"poll_item_id\":74,\"title\":\"Skip\",\"message\":\"Sure?\",\"button_type\":0}]}}}";

    private final AccountServer server = new AccountServer();
    private String vmName;
    private Activity activity;
    private WGSDK sdk;

    @Before
    public void setUp() throws Exception {
        // On the device Retrofit sees the Dalvik VM and answers on the main thread; this test's
        // own sandbox (instrumentedPackages) loads Retrofit after the name is set.
        okhttp3.internal.platform.Platform.get();
        vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        server.start();
        System.setProperty("wgsdk.server", server.url());
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = WGSDK.init(activity, "GC1", "S3cret", "client");
        waitFor(() -> sdk.getFacebookShareUrl() != null);
    }

    @After
    public void tearDown() {
        System.setProperty("java.vm.name", vmName);
        server.stop();
        System.clearProperty("wgsdk.server");
    }

    @Test
    public void pollShowsOnceAndTheAnswerReachesTheServer() throws Exception {
        String uid = server.addAccount("player1", "secret", "p@example.com");
        server.putFile("upload/poll/GC1.json", POLL);
        login();

        sdk.showQuestionnaire("LEVEL_10");
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("poll") != null);
        PollFragment poll = (PollFragment) activity.getFragmentManager().findFragmentByTag("poll");
        assertEquals("Fun?", ((TextView) poll.getView().findViewById(R.id.textview_subject)).getText().toString());
        RecyclerView options = poll.getView().findViewById(R.id.recyclerview);
        options.measure(0, 0);
        options.layout(0, 0, 400, 800);
        options.getChildAt(1).performClick();
        waitFor(() -> !server.polledIds("GC1", uid).isEmpty());
        assertEquals(Collections.singletonList(7), server.polledIds("GC1", uid));
        AccountServer.Call answer = server.calls().stream().filter(c -> "poll/poll".equals(c.endpoint)).findFirst().get();
        assertEquals("72", answer.params.get("poll_item_id"));
        waitFor(() -> sdk.getUserContext().getPolledIds().contains(7));

        // the thanks dialog's button closes the poll; a second call does not show it again
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("poll"));
        sdk.showQuestionnaire("LEVEL_10");
        waitFor(() -> ShadowLog.getLogsForTag(WGSDK.TAG).stream().anyMatch(l -> "poll is done.".equals(l.msg)));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("poll"));
    }

    @Test
    public void recordingStartsTheServiceGivenConsentAndTheSecondCallStopsIt() throws Exception {
        // home (ball tap), menu item 4, then the record button
        activity.findViewById(R.id.imageview_ball).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(4);
        activity.findViewById(R.id.button_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = activity.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ScreenRecordFragment).findFirst().get();
        page.getView().findViewById(R.id.button_submit).performClick();

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult overlay = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadow.receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);

        ShadowActivity.IntentForResult ask = shadow.getNextStartedActivityForResult();
        assertEquals(1004, ask.requestCode);
        String[] asked = ask.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(activity.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.getFragmentManager().findFragmentByTag("proxy").onRequestPermissionsResult(1004, asked, granted);

        ShadowActivity.IntentForResult consent = shadow.getNextStartedActivityForResult();
        assertEquals(1006, consent.requestCode);
        shadow.receiveResult(consent.intent, Activity.RESULT_OK, new Intent().putExtra("consent", "granted"));
        Intent started = shadowOf(activity.getApplication()).getAllStartedServices().stream()
                .filter(i -> i.getComponent() != null).findFirst().get();
        assertEquals(ScreenRecordService.class.getName(), started.getComponent().getClassName());
        assertEquals("granted", started.getStringExtra("consent"));
        assertEquals(0, started.getIntExtra("EXTRA_VIDEO_FORMAT", -1));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.viewpager));

        sdk.startScreenRecording();
        Intent stopped = shadowOf(activity.getApplication()).getNextStoppedService();
        assertEquals(ScreenRecordService.class.getName(), stopped.getComponent().getClassName());
    }

    private void login() throws Exception {
        final ApiResponse[] answer = new ApiResponse[1];
        ApiClient.getInstance().getMemberService().loginPlatform("player1", "secret", "robolectric", "", "")
                .enqueue(new ApiCallback<ApiResponse>() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        answer[0] = response;
                    }

                    @Override
                    public void onFailed(EventError error) {
                    }
                });
        waitFor(() -> answer[0] != null);
        sdk.getUserContext().saveAccessToken(answer[0].getData().getAccessToken(), answer[0].getData().getRefreshToken(),
                answer[0].getData().getAccessTokenExpired());
        sdk.getUserContext().saveLogin(LoginType.ObmeVio, "player1", "secret", "", "");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

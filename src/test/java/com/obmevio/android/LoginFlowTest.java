/*
 * Drives the SDK's login screen end to end under Robolectric, against an AccountServer started
 * once for the class and reached through the wgsdk.server system property. There are two ways in:
 * openLogin initialises WGSDK on a bare activity and calls login directly, while deliveryLogin
 * starts a GameRun and triggers deliveryLogin on the GL thread, keeping the request so
 * returnToGame can hand the result back to the game. Both build WGLoginActivity from the intent
 * captured for request 9001. Tests then click views by id, pump the main looper with idle or
 * waitFor, and check the shown fragment, dialogs, result intent or server records.
 */
package com.obmevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.internal.FacebookInitProvider;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.ixlefen.commonsdk.ui.dialog.RealNameDialog;
import com.ixlefen.commonsdk.ui.dialog.TipDialog;
import com.obmevio.android.api.response.ApiResponse;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.core.EventBus;
import app.login.AuthLoginFragment;
import app.login.ManualLoginFragment;
import app.login.QuickLoginFragment;
import app.login2.LoginType;
import com.obmevio.android.widget.MyWebViewActivity;
import cc.dorleno.jsfb.Wow;
import cc.dorleno.jsfb.delivery.GameRun;
import cc.dorleno.jsfb.delivery.QDeliveryHelper;
import standin.AccountServer;
import standin.ShadowQDeliveryHelper;
import ui.policy.PolicyFragment;
import ui.register.QuickRegisterFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * From the game's deliveryLogin (or WGSDK.login) through the login screens to the result, against
 * the account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowQDeliveryHelper.class)
public class LoginFlowTest {

    /**
     * Shared by every test in the class and only stopped after the last one, so accounts added by
     * one test stay for the rest and its call list keeps growing.
     */
    private static AccountServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AccountServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Bare host activity built by openLogin; WGSDK.init and login run against it, and the last
     * test grants permissions through its application.
     */
    private Activity game;

    private WGLoginActivity openLogin() {
        // No stored account, so the screen opens on the terms first, as agreeToTerms and the
        // policy-cancel test expect.
        return openLogin(null, null);
    }

    /** With an account, the session holds it (and the agreed terms) from an earlier login. */
    private WGLoginActivity openLogin(String storedAccount, String storedPassword) {
        // Set before WGSDK.init and before any request, so the SDK talks to the local
        // AccountServer.
        System.setProperty("wgsdk.server", server.url());
        // Creates the Facebook SDK's init provider so Facebook is initialised before the login
        // screen offers its button.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        WGSDK.init(game, "GC", "secret", "web-client-id", "", 0, "");
        if (storedAccount != null) {
            // Stores the account and password as an earlier login would; callers pass the MD5
            // hash, not the typed text.
            WGSDK.get().getUserContext().saveLogin(LoginType.ObmeVio, storedAccount, storedPassword, "", "");
            // A stored agree timestamp lets the screen skip the terms, so the returning-user
            // screen shows first.
            WGSDK.get().getUserContext().saveAgreeTimestamp("2026-01-01 00:00:00");
        }
        // Starts WGLoginActivity from game for a result with request code 9001, passing the
        // background image name.
        WGSDK.get().login("login_bj.jpg", 9001);
        // Robolectric records started activities but does not launch them, so the captured intent
        // is built and set up by hand below.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(9001, started.requestCode);
        return Robolectric.buildActivity(WGLoginActivity.class, started.intent).setup().get();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper; effects that clicks and callbacks post
        // only happen here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Gives up after 500 rounds of about 10 ms, roughly five seconds, without failing; the
        // caller's next assertion then reports the timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // One last idle so work posted just as the condition turned true still runs before the
        // caller asserts.
        idle();
    }

    private static Fragment shown(WGLoginActivity activity) {
        // The login screen currently showing is whichever fragment fills the container_wg slot.
        return activity.getFragmentManager().findFragmentById(R.id.container_wg);
    }

    private static void click(WGLoginActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after each click lets the next assertion see the screen or dialog the click
        // switched to.
        idle();
    }

    /**
     * Sets the text without idling; the fields are only read when submit is clicked.
     */
    private static void type(WGLoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Never agreed: the terms come first, and confirm waits for their texts. */
    private static void agreeToTerms(WGLoginActivity activity) throws InterruptedException {
        assertTrue(shown(activity) instanceof PolicyFragment);
        // Confirm stays disabled until the terms' texts arrive over HTTP, so the test waits for it
        // instead of clicking early.
        waitFor(() -> activity.findViewById(R.id.button_confirm).isEnabled());
        // Both boxes are ticked before confirm, which then asks for a last confirmation in an
        // alert.
        click(activity, R.id.checkbox_agreement);
        click(activity, R.id.checkbox_policy);
        click(activity, R.id.button_confirm);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The alert's positive button posts the switch to QuickLoginFragment, which this idle lets
        // happen.
        idle();
        assertTrue(shown(activity) instanceof QuickLoginFragment);
        // Agreeing stores a timestamp; this is the same value openLogin saves directly to skip the
        // terms.
        assertFalse(WGSDK.get().getUserContext().getAgreeTimestamp().isEmpty());
    }

    /**
     * Set only by deliveryLogin; the openLogin tests leave it null, which is why stopGame checks
     * before stopping.
     */
    private GameRun run;
    /**
     * The game's start of the login screen, kept so returnToGame can deliver the result against
     * the same request intent.
     */
    private ShadowActivity.IntentForResult loginRequest;

    @After
    public void stopGame() {
        if (run != null) {
            run.stop();
        }
    }

    /** Starts the game (limits polled each second) and opens the login screen from its deliveryLogin. */
    private WGLoginActivity deliveryLogin() throws Exception {
        // The lambda sets the game info that the game's common server answers with, before the
        // game runs.
        run = new GameRun(game -> game.commonServer.setGameInfo("YOUR_GAME_ID", true, 1, "", ""));
        // deliveryLogin is posted to the GL thread, so the login screen opens asynchronously and
        // is polled for below.
        Wow.instance().runOnGLThread(QDeliveryHelper::deliveryLogin);
        // Init asked for storage first (request 1); the login screen (9001) comes next.
        waitFor(() -> {
            // Each call takes one started activity off the queue; only the 9001 request is kept
            // and any others, such as the storage request, are dropped.
            ShadowActivity.IntentForResult next = shadowOf(run.wow).getNextStartedActivityForResult();
            if (next != null && next.requestCode == 9001) {
                loginRequest = next;
            }
            return loginRequest != null;
        });
        // The game passes its background image name to the login screen in the intent extras.
        assertEquals("login_bj.jpg", loginRequest.intent.getStringExtra("background"));
        return Robolectric.buildActivity(WGLoginActivity.class, loginRequest.intent).setup().get();
    }

    /** Hands the login screen's result to the game and waits for the game to hear of it. */
    private void returnToGame(WGLoginActivity activity) throws Exception {
        // The screen finishes on its own once the server answers on another thread, so this waits
        // rather than asserting at once.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Robolectric does not pass results between activities, so the login screen's result is
        // delivered to the game's activity by hand.
        shadowOf(run.wow).receiveResult(loginRequest.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        // The game learns of the login through nativeLoginFinished, which ShadowQDeliveryHelper
        // records in its calls.
        waitFor(() -> ShadowQDeliveryHelper.calls().contains("nativeLoginFinished()"));
    }

    private static boolean shows(Class<? extends Dialog> type) {
        // isShowing is checked because Robolectric's list of shown dialogs keeps those already
        // dismissed.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> type.isInstance(d) && d.isShowing());
    }

    @Test
    public void deliveryLoginRegistersANewAccountAndTheGameReadsItsSession() throws Exception {
        WGLoginActivity activity = deliveryLogin();
        agreeToTerms(activity);

        // The ObmeVio button opens the manual login form, whose register link opens the quick
        // register form.
        click(activity, R.id.view_obmevio_login);
        assertTrue(shown(activity) instanceof ManualLoginFragment);
        click(activity, R.id.textview_register_account);
        assertTrue(shown(activity) instanceof QuickRegisterFragment);
        type(activity, R.id.edittext_account, "player01");
        type(activity, R.id.edittext_password, "secret99");
        // The register agreement box is ticked before submit; submit then asks for confirmation in
        // an alert.
        click(activity, R.id.checkbox_register);
        click(activity, R.id.button_submit);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnToGame(activity);

        // The session id the game reads must map on the game's server to the account just
        // registered.
        assertEquals("player01", run.accountServer.account(QDeliveryHelper.deliverySessionId()).login);
        assertEquals("1001", QDeliveryHelper.deviveryChannelID());
        // A member is not spared the real-name dialog.
        waitFor(() -> shows(RealNameDialog.class));
        // Asserted again after waitFor, because waitFor never fails on its own.
        assertTrue(shows(RealNameDialog.class));
    }

    @Test
    public void refusingTheTermsEndsTheLoginAsPolicyCancel() throws Exception {
        WGLoginActivity activity = openLogin();
        assertTrue(shown(activity) instanceof PolicyFragment);
        // Cancel on the terms finishes the screen at once, with POLICY_CANCEL as the response
        // message in the result.
        click(activity, R.id.button_cancel);
        assertTrue(activity.isFinishing());
        ApiResponse response = shadowOf(activity).getResultIntent().getParcelableExtra("response");
        assertEquals("POLICY_CANCEL", response.getMessage());
    }

    @Test
    public void guestLogsInThroughPlayGamesAndIsSparedTheRealNameDialog() throws Exception {
        WGLoginActivity activity = deliveryLogin();
        agreeToTerms(activity);
        // Guest login asks for confirmation first; its positive button leads to Google sign-in,
        // started for request 1003.
        click(activity, R.id.textview_guest_login);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1003, signIn.requestCode);

        // The sign-in service's answer: a Google account (in the library's own JSON form).
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"g-player-1\",\"displayName\":\"Guest One\","
                + "\"serverAuthCode\":\"auth-1\",\"expirationTime\":4102444800,\"obfuscatedIdentifier\":\"o1\",\"grantedScopes\":[]}");
        // The login screen reads the signed-in account from the googleSignInAccount extra of the
        // sign-in result.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
        returnToGame(activity);

        // The guest is recorded on the game's account server under the Google id as its login.
        AccountServer.Account guest = run.accountServer.account(QDeliveryHelper.deliverySessionId());
        assertTrue(guest.guest);
        assertEquals("g-player-1", guest.login);
        // The SDK's user context marks the session as a guest too, which keeps the real-name
        // dialog away.
        assertTrue(WGSDK.get().getUserContext().isGuest());
        // The next poll (each second) brings a limit: its tip shows, and no real-name dialog has.
        run.commonServer.setLimit(guest.uid, 1, "游客体验时间已到");
        waitFor(() -> shows(TipDialog.class));
        assertTrue(shows(TipDialog.class));
        assertFalse(shows(RealNameDialog.class));
    }

    @Test
    public void storedMemberLogsInAgainFromTheReturningUserScreen() throws Exception {
        // Accounts are stored with MD5 hashes, so the same hash goes to the server and to the
        // stored session.
        String pwd = com.obmevio.android.utility.StringUtils.md5("stored-pass");
        String uid = server.addAccount("player05", pwd, "");
        WGLoginActivity activity = openLogin("player05", pwd);
        // With a stored account and agreed terms, the returning-user screen shows first and the
        // terms are skipped.
        assertTrue(shown(activity) instanceof AuthLoginFragment);
        // Tapping the picture logs in with the stored credentials; nothing is typed.
        click(activity, R.id.imageview_user_picture);

        waitFor(activity::isFinishing);
        ApiResponse response = shadowOf(activity).getResultIntent().getParcelableExtra("response");
        // The access token in the result must belong to the uid the server gave the account above.
        assertEquals(uid, server.tokenOwner(response.getData().getAccessToken()));
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        // The server holds only the hash of right-one, so the typed wrong-one fails.
        server.addAccount("player02", com.obmevio.android.utility.StringUtils.md5("right-one"), "");
        WGLoginActivity activity = openLogin();
        agreeToTerms(activity);
        click(activity, R.id.view_obmevio_login);
        type(activity, R.id.edittext_account, "player02");
        type(activity, R.id.edittext_password, "wrong-one");
        click(activity, R.id.button_submit);

        // A progress dialog is the latest while the request runs; the server's error alert
        // replaces it as the latest dialog.
        waitFor(() -> !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("wrong password", shadowOf(alert).getMessage().toString());
        // A failed login leaves the screen open for another try.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyAccountShowsTheCodesOwnMessage() throws Exception {
        WGLoginActivity activity = openLogin();
        agreeToTerms(activity);
        click(activity, R.id.view_obmevio_login);
        click(activity, R.id.textview_register_account);
        click(activity, R.id.checkbox_register);
        // Counting the calls before submit shows that the empty-account check stops the request
        // before anything reaches the server.
        int before = server.calls().size();
        click(activity, R.id.button_submit);

        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The message comes from the app's own string resource, not from a server answer.
        assertEquals(activity.getString(R.string.wgstring_account_error), shadowOf(alert).getMessage().toString());
        assertEquals(before, server.calls().size());
    }

    @Test
    public void luckyCatWebRegisterReturnsToTheLogin() throws Exception {
        String pwd = com.obmevio.android.utility.StringUtils.md5("cat-pass");
        server.addAccount("player03", pwd, "");
        WGLoginActivity activity = openLogin();
        agreeToTerms(activity);
        // The lucky-cat button opens a web page for request 101, whose URL carries the game code
        // GC given to init.
        click(activity, R.id.humao_login);
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, page.requestCode);
        assertTrue(page.intent.getStringExtra("url").contains("lucky-cat/register?game_code=GC"));

        // The register page ends by opening its callback URL.
        MyWebViewActivity web = Robolectric.buildActivity(MyWebViewActivity.class, page.intent).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        // Feeding the callback URL to the WebView client acts as the page's redirect; the account
        // and password hash in its query are handed back for the login.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "WGSDK://registerCallback?account=player03&pwd=" + pwd);
        assertTrue(web.isFinishing());
        // The web page's result is forwarded to the login screen by hand, against the same request
        // intent.
        shadowOf(activity).receiveResult(page.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());

        waitFor(activity::isFinishing);
        ApiResponse response = shadowOf(activity).getResultIntent().getParcelableExtra("response");
        // Maps the returned token back to its owner's uid, then to that account's login.
        assertEquals(server.account(server.tokenOwner(response.getData().getAccessToken())).login, "player03");
        // the login writes neither the account with its password nor the session's token to the log
        assertFalse(ShadowLog.getLogs().stream().map(l -> String.valueOf(l.msg))
                .anyMatch(m -> m.contains("player03 " + pwd) || m.contains(response.getData().getAccessToken())));
    }

    @Test
    public void facebookLoginAsksForTheEmail() throws Exception {
        WGLoginActivity activity = openLogin();
        agreeToTerms(activity);
        click(activity, R.id.view_fb_login);
        Intent facebook = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Facebook's login starts with its request in a bundle; only its permissions are read, and
        // the login is never completed.
        LoginClient.Request request = facebook.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        assertTrue(request.getPermissions().contains("email"));
    }

    @Test
    public void playGamesWithoutAPlayerShowsTheError() throws Exception {
        WGLoginActivity activity = openLogin();
        agreeToTerms(activity);
        click(activity, R.id.textview_guest_login);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()));
        // String.valueOf turns a missing message into the text null rather than throwing while the
        // test waits.
        Supplier<String> alert = () -> String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
        waitFor(() -> alert.get().equals("SIGN_IN_REQUIRED"));
        assertEquals("SIGN_IN_REQUIRED", alert.get());
    }

    @Test
    public void storageGrantedLaterShowsTheGuestButtonOnce() throws Exception {
        // The CDN's lucky_cat switch is on while storage is granted and turned off before the
        // check, so visibility shows what was read during the grant.
        server.cdn().put("lucky_cat", true);
        List<Object> posts = new ArrayList<>();
        // Collects every First_install post; exactly one is expected after the grant.
        EventBus.getInstance().observe("First_install").subscribe(posts::add);
        WGLoginActivity activity = openLogin();
        agreeToTerms(activity);
        System.gc();
        // Granting storage and then setting up two more activities checks that the grant is acted
        // on once, not once per activity.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(Activity.class).setup();
        Robolectric.buildActivity(Activity.class).setup();
        server.cdn().put("lucky_cat", false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.humao_login).getVisibility());
        assertEquals(1, posts.size());
    }
}

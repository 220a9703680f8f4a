package com.obmevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.obmevio.android.api.response.ApiResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.login.ManualLoginFragment;
import app.login.QuickLoginFragment;
import standin.AccountServer;
import ui.policy.PolicyFragment;
import ui.register.QuickRegisterFragment;

/**
 * From WGSDK.login through the login screens to the activity result, against the account server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginFlowTest {

    private static AccountServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AccountServer();
        server.start();
        System.setProperty("wgsdk.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private Activity game;

    private WGLoginActivity openLogin() {
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        WGSDK.init(game, "GC", "secret", "web-client-id", "", 0, "");
        WGSDK.get().login("login_bj.jpg", 9001);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(9001, started.requestCode);
        return Robolectric.buildActivity(WGLoginActivity.class, started.intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    private static Fragment shown(WGLoginActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container_wg);
    }

    private static void click(WGLoginActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void type(WGLoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Never agreed: the terms come first, and confirm waits for their texts. */
    private static void agreeToTerms(WGLoginActivity activity) throws InterruptedException {
        assertTrue(shown(activity) instanceof PolicyFragment);
        waitFor(() -> activity.findViewById(R.id.button_confirm).isEnabled());
        click(activity, R.id.checkbox_agreement);
        click(activity, R.id.checkbox_policy);
        click(activity, R.id.button_confirm);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shown(activity) instanceof QuickLoginFragment);
        assertFalse(WGSDK.get().getUserContext().getAgreeTimestamp().isEmpty());
    }

    @Test
    public void newAccountRegistersAndLogsIn() throws Exception {
        WGLoginActivity activity = openLogin();
        agreeToTerms(activity);

        click(activity, R.id.view_obmevio_login);
        assertTrue(shown(activity) instanceof ManualLoginFragment);
        click(activity, R.id.textview_register_account);
        assertTrue(shown(activity) instanceof QuickRegisterFragment);

        type(activity, R.id.edittext_account, "player01");
        type(activity, R.id.edittext_password, "secret99");
        click(activity, R.id.checkbox_register);
        click(activity, R.id.button_submit);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ApiResponse response = shadow.getResultIntent().getParcelableExtra("response");
        assertNotNull(response);
        String uid = server.tokenOwner(response.getData().getAccessToken());
        assertEquals(server.accounts().get(server.accounts().size() - 1).uid, uid);
        assertEquals("player01", server.account(uid).login);
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        server.addAccount("player02", com.obmevio.android.utility.StringUtils.md5("right-one"), "");
        WGLoginActivity activity = openLogin();
        agreeToTerms(activity);
        click(activity, R.id.view_obmevio_login);
        type(activity, R.id.edittext_account, "player02");
        type(activity, R.id.edittext_password, "wrong-one");
        click(activity, R.id.button_submit);

        waitFor(() -> !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("wrong password", shadowOf(alert).getMessage().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyAccountShowsTheCodesOwnMessage() throws Exception {
        WGLoginActivity activity = openLogin();
        agreeToTerms(activity);
        click(activity, R.id.view_obmevio_login);
        click(activity, R.id.textview_register_account);
        click(activity, R.id.checkbox_register);
        int before = server.calls().size();
        click(activity, R.id.button_submit);

        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.wgstring_account_error), shadowOf(alert).getMessage().toString());
        assertEquals(before, server.calls().size());
    }
}

/*
 * Runs the purchase flow for a logged-in member with the two store providers that init's sixth
 * argument selects, 1 and 2, against an AccountServer started fresh for each test. With provider 1
 * the flow requests a payload from the server, starts ProxyActivity with the product and payload,
 * and the opened store ends in a cancelled-payment alert. With provider 2 the flow ends in one
 * failure code passed to the game's BeforePurchaseCallback. Both check that the server recorded no
 * payment. waitFor pumps the main looper for up to ten seconds until its check returns something
 * other than null.
 */
package com.obmevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import cc.dorleno.jsfb.delivery.GameRun;
import com.facebook.internal.FacebookInitProvider;
import com.obmevio.android.billing.BeforePurchaseCallback;
import com.obmevio.android.billing.PurchaseEx;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AccountServer;

/**
 * The purchase flow with the ONE store and Samsung providers, for a logged-in member: each reaches
 * its store, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class StorePayTest {
    private AccountServer account;
    private Activity activity;

    @Before
    public void start() throws Exception {
        account = new AccountServer();
        account.start();
        // Set before init so the SDK's requests reach this test's server.
        System.setProperty("wgsdk.server", account.url());
        // Creates the Facebook SDK's init provider before WGSDK.init runs.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        account.stop();
        // Cleared so nothing read later in the run still points at the stopped server.
        System.clearProperty("wgsdk.server");
    }

    @Test
    public void oneStoreFlowGetsThePayloadForTheRealServerAndEndsUnpaidAtTheStore() throws Exception {
        WGSDK sdk = logIn(WGSDK.init(activity, "newdldl", "secret", "web-client-id", "", 1, "ONE_STORE_KEY"));
        // Multi-role makes the flow ask for a server code by server and role; the server maps s1
        // and role-7 to s1-east.
        sdk.useMultiRole();
        account.mapServerCode("s1", "role-7", "s1-east");

        sdk.initialPurchaseFlowWithGameInfo("s1", "role-7", "Hero", "gem_60", "cp-order-3");

        // skips system screens (the storage permission request)
        Intent proxy = waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Started intents without a component, such as the storage permission screen, are
            // skipped until the proxy activity appears.
            return next != null && next.getComponent() != null ? next : null;
        });
        assertEquals(ProxyActivity.class.getName(), proxy.getComponent().getClassName());
        assertEquals(1010, proxy.getIntExtra("requestCode", 0));
        assertEquals("gem_60", proxy.getStringExtra("productId"));
        assertEquals("inapp", proxy.getStringExtra("productType"));
        // The payload fetched from the server travels to the store in the proxy intent.
        assertFalse(proxy.getStringExtra("payload").isEmpty());
        AccountServer.Call payload = null;
        // Walks every call and keeps the last payload request, if there is more than one.
        for (AccountServer.Call call : account.calls()) {
            payload = call.endpoint.equals("payment/one-store-payload") ? call : payload;
        }
        assertEquals("s1-east", payload.params.get("server_code"));

        // The store opens from the proxy activity; nobody pays.
        Robolectric.buildActivity(ProxyActivity.class, proxy).setup();
        AlertDialog alert = waitFor(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != null && latest.isShowing() ? latest : null;
        });
        assertEquals("Payment was cancelled by the user", shadowOf(alert).getMessage().toString());
        assertTrue(account.payments().isEmpty());
    }

    @Test
    public void samsungFlowEndsUnpaidAndTellsTheGameItFailed() throws Exception {
        WGSDK sdk = logIn(WGSDK.init(activity, "newdldl", "secret", "web-client-id", "", 2, ""));
        // Purchase results are added as given and consume results with 100 added, so a consume
        // result of 3 would appear as 103.
        final List<Integer> results = new ArrayList<>();
        sdk.setBeforePurchaseCallback(new BeforePurchaseCallback() {
            @Override
            public void onPurchasesUpdated(int resultCode, List<PurchaseEx> purchases) {
                results.add(resultCode);
            }

            @Override
            public void onConsumeFinished(int result, PurchaseEx purchase) {
                results.add(100 + result);
            }
        });

        sdk.initialPurchaseFlowWithGameInfo("s1", "role-7", "Hero", "gem_60", "cp-order-4");

        // 3 is the failure code the channel turns into 8006.
        assertEquals(Integer.valueOf(3), waitFor(() -> results.isEmpty() ? null : results.get(0)));
        // Exactly one callback: after the failure, no consume result follows.
        assertEquals(1, results.size());
        assertTrue(account.payments().isEmpty());
    }

    /** The state a member login leaves. */
    private WGSDK logIn(WGSDK sdk) throws Exception {
        // The server gets the account, and memberSession stores the same login and hash that a
        // member login would leave.
        account.addAccount("player1", "pw-hash", "player1@example.com");
        GameRun.memberSession("player1", "pw-hash");
        return sdk;
    }

    private static <T> T waitFor(Callable<T> check) throws Exception {
        // Each round sleeps 20 ms and then idles, so about 500 checks fit into the 10000 ms before
        // it fails.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.call();
            if (value != null) {
                return value;
            }
        }
        throw new AssertionError("timed out");
    }
}

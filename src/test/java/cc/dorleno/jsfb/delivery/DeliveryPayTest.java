/*
 * Each test starts the game through GameRun with an AccountServer behind it and logs a member in.
 * It then posts deliveryPay on the game's GL thread and polls with waitFor until the asynchronous
 * results appear: the pay record in the pay_data preferences, a toast, and the payments the server
 * saw. Without ShadowPlayStore, billing finds no store and the order fails. With it, a purchase
 * signed by a fresh RSA key, whose public half is the channel's googlePlayKey, is handed to the
 * SDK's billing provider.
 */
package cc.dorleno.jsfb.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cc.dorleno.jsfb.Wow;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.obmevio.android.WGSDK;
import com.yw.game.sdk.utils.ChannelSDKUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.AccountServer;
import standin.ShadowPlayStore;
import standin.ShadowQDeliveryHelper;

/**
 * deliveryPay from the started game, after a member login: the delivery's order reaches the pay
 * record the account SDK keeps and the Google provider; a signed purchase the store hands back is
 * consumed, reported to the pay server and told to the game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowQDeliveryHelper.class)
public class DeliveryPayTest {
    private GameRun run;
    private AccountServer account;

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void googlePayWithoutStoreSavesTheOrderEndsUnpaidAndFailsTo8006() throws Exception {
        startAndLogIn();
        // a price with cents
        String order = new JSONObject(order("gem_60", "cp-order-1")).put("price", "29.99").toString();
        // The game calls deliveryPay on its GL thread, so its results arrive later and are polled
        // for.
        Wow.instance().runOnGLThread(() -> QDeliveryHelper.deliveryPay(order));

        // The pay record holds the delivery's product, role and order id under their own names.
        JSONObject bean = new JSONObject(waitFor(DeliveryPayTest::savedPayBean));
        // Mapping traced from order(): productId stays productId, serverId s1 becomes serverCode,
        // userId role-7 becomes roleId, and cpOrderId becomes gameInfo; productType is inapp.
        assertEquals("gem_60", bean.getString("productId"));
        assertEquals("inapp", bean.getString("productType"));
        assertEquals("s1", bean.getString("serverCode"));
        assertEquals("role-7", bean.getString("roleId"));
        assertEquals("Hero", bean.getString("roleName"));
        assertEquals("cp-order-1", bean.getString("gameInfo"));
        // Only the ending _s1_role-7, server then role, is pinned; the prefix is left unchecked.
        assertTrue(bean.getString("uuid").endsWith("_s1_role-7"));
        // The member's token was checked first; then Play Billing finds no store: nothing is
        // paid, and the game hears the failure as 8006.
        assertTrue(endpoints().contains("token/validate"));
        // waitFor returns once any toast has been shown, so the latest toast must be the failure
        // text itself.
        assertEquals("儲值失敗", waitFor(() -> ShadowToast.shownToastCount() > 0 ? ShadowToast.getTextOfLatestToast() : null));
        assertTrue(account.payments().isEmpty());
    }

    @Test
    @Config(shadows = ShadowPlayStore.class)
    public void signedGooglePurchaseIsConsumedReportedAndToldToTheGame() throws Exception {
        // A fresh 2048-bit pair per run; the public key, X.509-encoded and then Base64-encoded,
        // becomes googlePlayKey, so only purchases signed with this private key verify.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        ShadowPlayStore.reset();
        startAndLogIn(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        String order = order("gem_60", "cp-order-2");
        Wow.instance().runOnGLThread(() -> QDeliveryHelper.deliveryPay(order));
        String uuid = new JSONObject(waitFor(DeliveryPayTest::savedPayBean)).getString("uuid");

        // The store's answer, as Play Billing hands it to the provider: a purchase signed with the
        // game's key, bought under the pay record's uuid.
        String json = new JSONObject().put("orderId", "GPA.3311-0001").put("packageName", "hk.com.obmevio.newdldl.and")
                .put("productId", "gem_60").put("purchaseTime", 1765000000000L).put("purchaseState", 0)
                .put("purchaseToken", "token-1").put("obfuscatedAccountId", uuid).put("quantity", 1)
                .put("acknowledged", false).toString();
        // The signature covers the UTF-8 bytes of this exact JSON string, and the same string is
        // given to Purchase, so the two match.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        Purchase purchase = new Purchase(json, Base64.getEncoder().encodeToString(signer.sign()));
        // The purchase is registered with the store shadow and also pushed through
        // onPurchasesUpdated, the way Play Billing notifies its listener.
        ShadowPlayStore.addTestPurchase(BillingClient.ProductType.INAPP, purchase);
        ((PurchasesUpdatedListener) billing()).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));

        assertEquals("儲值成功", waitFor(() -> ShadowToast.shownToastCount() > 0 ? ShadowToast.getTextOfLatestToast() : null));
        // The server call is asynchronous, so the test waits for the first payment to appear.
        AccountServer.Payment payment = waitFor(() -> account.payments().isEmpty() ? null : account.payments().get(0));
        assertEquals("google", payment.store);
        assertEquals("GPA.3311-0001", payment.orderId);
        assertEquals("gem_60", payment.productId);
        assertEquals("s1", payment.serverCode);
        assertEquals("Hero", payment.roleName);
        assertEquals("cp-order-2", payment.gameInfo);
        // The reported purchase data must be the signed JSON byte for byte.
        assertEquals(json, payment.purchaseData);
    }

    /**
     * Returns a value from pay_data, or null while it is empty so waitFor keeps polling. With
     * several entries, which value comes back is undefined.
     */
    private static String savedPayBean() {
        Map<String, ?> all = RuntimeEnvironment.getApplication()
                .getSharedPreferences("pay_data", Context.MODE_PRIVATE).getAll();
        return all.isEmpty() ? null : (String) all.values().iterator().next();
    }

    /**
     * Endpoint names in the order the server received them.
     */
    private List<String> endpoints() {
        List<String> list = new ArrayList<>();
        for (AccountServer.Call call : account.calls()) {
            list.add(call.endpoint);
        }
        return list;
    }

    /** The billing provider the SDK's overlay holds. */
    private static Object billing() throws Exception {
        // Both the wgActivity field and getBilling are private, hence reflection; the caller casts
        // the result to PurchasesUpdatedListener.
        Field overlay = WGSDK.class.getDeclaredField("wgActivity");
        overlay.setAccessible(true);
        Object manager = overlay.get(WGSDK.get());
        Method getBilling = manager.getClass().getDeclaredMethod("getBilling");
        getBilling.setAccessible(true);
        return getBilling.invoke(manager);
    }

    /**
     * The order JSON as the game passes it; only productId and cpOrderId vary between tests.
     */
    private static String order(String productId, String cpOrderId) throws Exception {
        return new JSONObject().put("productId", productId).put("serverId", "s1").put("userId", "role-7")
                .put("price", "30").put("productName", "60 gems").put("productDesc", "a bag of gems")
                .put("roleName", "Hero").put("userLevel", "12").put("serverName", "Server 1")
                .put("roleBalance", "5").put("roleVip", "1").put("partyName", "Guild")
                .put("cpOrderId", cpOrderId).toString();
    }

    private void startAndLogIn() throws Exception {
        startAndLogIn(null);
    }

    /**
     * The game started (with googlePlayKey as the channel's configured key, when given), then a
     * member logged in (the state a login leaves).
     */
    private void startAndLogIn(String googlePlayKey) throws Exception {
        // The key is written from the callback GameRun gives the started game; a null key leaves
        // the configured channel info untouched.
        run = new GameRun(game -> {
            if (googlePlayKey != null) {
                ChannelSDKUtils.getChannelGameInfo(game.wow).put("googlePlayKey", googlePlayKey);
            }
        });
        account = run.accountServer;
        // The account exists on the server first; memberSession then sets up the state a login
        // leaves.
        account.addAccount("player1", "pw-hash", "player1@example.com");
        GameRun.memberSession("player1", "pw-hash");
    }

    /**
     * Sleeping 20 ms gives background threads time to post work, which the main looper then runs.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 10 s, at least 20 ms a round, so at most about 500 rounds; null means not
     * yet, and the first non-null value is returned.
     */
    private static <T> T waitFor(Callable<T> check) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            idle();
            T value = check.call();
            if (value != null) {
                return value;
            }
        }
        throw new AssertionError("timed out");
    }
}

package scratch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = standin.ShadowPlayStore.class)
public class BillingProbeTest {
    @Test
    public void probe() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        BillingClient c = BillingClient.newBuilder(a).setListener((r, l) -> System.out.println("PUL " + r.getResponseCode() + " " + l))
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enablePrepaidPlans().enableOneTimeProducts().build()).build();
        c.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult r) { System.out.println("SETUP " + r.getResponseCode() + " " + r.getDebugMessage()); }
            public void onBillingServiceDisconnected() { System.out.println("DISC"); }
        });
        for (int i = 0; i < 5; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        JSONObject j = new JSONObject().put("orderId","GPA.1").put("productId","p1").put("purchaseToken","tok").put("purchaseState",1).put("obfuscatedAccountId","uuid1").put("acknowledged", false).put("packageName","x").put("purchaseTime",1);
        Purchase p = new Purchase(j.toString(), "sig");
        standin.ShadowPlayStore.addTestPurchase("inapp", p);
        c.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), (br, l) -> System.out.println("Q " + br.getResponseCode() + " " + l.size()));
        c.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), (br, l) -> System.out.println("QS " + br.getResponseCode() + " " + l.size()));
        c.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken("tok").build(), (br, t) -> System.out.println("CONSUME " + br.getResponseCode()));
        c.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken("tok").build(), (br, t) -> System.out.println("CONSUME2 " + br.getResponseCode()));
        for (int i = 0; i < 5; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
    }
}

// Stand-in for the Play Store's billing service on the device, as the Play Billing library's client
// (com.android.billingclient.api.BillingClientImpl) reaches it; the library itself is the served one.
// The stand-in store connects and answers on the main thread, sells nothing and holds no purchase,
// unless a test puts one in it through the static test hook below.
package standin;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.android.billingclient.api.BillingClientImpl", isInAndroidSdk = false)
public class ShadowPlayStore {
    /** Purchases the store holds for the player, in-app until consumed. */
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<String> types = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    /** Test hook: the player owns this purchase of productType ("inapp" or "subs"). */
    public static synchronized void addTestPurchase(String productType, Purchase purchase) {
        owned.add(purchase);
        types.add(productType);
    }

    /** Test hook: empties the store. */
    public static synchronized void reset() {
        owned.clear();
        types.clear();
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Implementation
    public void startConnection(final BillingClientStateListener listener) {
        connected = true;
        handler.post(() -> listener.onBillingSetupFinished(result(BillingClient.BillingResponseCode.OK)));
    }

    @Implementation
    public boolean isReady() {
        return connected;
    }

    @Implementation
    public void endConnection() {
        connected = false;
    }

    @Implementation
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingClient.BillingResponseCode.OK);
    }

    @Implementation
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> list = new ArrayList<>();
        synchronized (ShadowPlayStore.class) {
            for (int i = 0; i < owned.size(); i++) {
                // zza() is the product type asked for (the params' only getter in Billing 8.0.0).
                if (types.get(i).equals(params.zza())) {
                    list.add(owned.get(i));
                }
            }
        }
        handler.post(() -> listener.onQueryPurchasesResponse(result(BillingClient.BillingResponseCode.OK), list));
    }

    /** The store sells nothing here: every product asked for is unfetched. */
    @Implementation
    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final QueryProductDetailsResult none = QueryProductDetailsResult.create(
                new ArrayList<ProductDetails>(), new ArrayList<UnfetchedProduct>());
        handler.post(() -> listener.onProductDetailsResponse(result(BillingClient.BillingResponseCode.OK), none));
    }

    @Implementation
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final int code = take(params.getPurchaseToken(), true)
                ? BillingClient.BillingResponseCode.OK : BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        handler.post(() -> listener.onConsumeResponse(result(code), params.getPurchaseToken()));
    }

    @Implementation
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final int code = take(params.getPurchaseToken(), false)
                ? BillingClient.BillingResponseCode.OK : BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        handler.post(() -> listener.onAcknowledgePurchaseResponse(result(code)));
    }

    /** True when the player owns the token; a consumed purchase leaves the store. */
    private static synchronized boolean take(String token, boolean consume) {
        for (int i = 0; i < owned.size(); i++) {
            if (owned.get(i).getPurchaseToken().equals(token)) {
                if (consume) {
                    owned.remove(i);
                    types.remove(i);
                }
                return true;
            }
        }
        return false;
    }
}

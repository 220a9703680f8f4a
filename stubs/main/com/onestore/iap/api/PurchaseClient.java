// Stand-in for ONE store IAP's client (com.onestore.iap.api.PurchaseClient), which no registry
// serves. The stand-in store service always connects and answers, but nothing is paid: a purchase
// flow ends in RESULT_USER_CANCELED and nothing is owned, unless a test puts a purchase in the store
// through the static test hooks below. Answers arrive on the main thread, as from the real service.
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PurchaseClient {

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener {
        void onSuccess();

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface QueryPurchaseListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface QueryProductsListener {
        void onSuccess(List<ProductDetail> productDetailList);

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface PurchaseFlowListener {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface ConsumeListener {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface LoginFlowListener {
        void onSuccess();

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    /** Owned purchases by product type. */
    private static final Map<String, List<PurchaseData>> owned = new HashMap<>();
    /** Purchases the next purchase flow for their product id completes with. */
    private static final Map<String, PurchaseData> payable = new HashMap<>();
    private static final List<ProductDetail> products = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    public PurchaseClient(Context context, String base64PublicKey) {
    }

    /** Test hook: the store holds this purchase as owned (until consumed, for in-app ones). */
    public static synchronized void addTestPurchase(String productType, PurchaseData purchaseData) {
        List<PurchaseData> list = owned.get(productType);
        if (list == null) {
            list = new ArrayList<>();
            owned.put(productType, list);
        }
        list.add(purchaseData);
    }

    /** Test hook: the next purchase flow for purchaseData's product id is paid with this purchase. */
    public static synchronized void allowTestPurchase(PurchaseData purchaseData) {
        payable.put(purchaseData.getProductId(), purchaseData);
    }

    /** Test hook: the store lists this product. */
    public static synchronized void addTestProduct(ProductDetail productDetail) {
        products.add(productDetail);
    }

    /** Test hook: empties the store. */
    public static synchronized void resetTestStore() {
        owned.clear();
        payable.clear();
        products.clear();
    }

    public void connect(final ServiceConnectionListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                listener.onConnected();
            }
        });
    }

    public void terminate() {
        connected = false;
    }

    /** The stand-in opens no store screen, so no activity result is its to handle. */
    public boolean handlePurchaseData(Intent data) {
        return false;
    }

    /** The stand-in opens no store screen, so no activity result is its to handle. */
    public boolean handleLoginData(Intent data) {
        return false;
    }

    /** The stand-in service never needs an update, so there is nothing to install. */
    public static void launchUpdateOrInstallFlow(Activity activity) {
    }

    public void isBillingSupportedAsync(int apiVersion, final BillingSupportedListener listener) {
        final boolean bound = connected;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!bound) {
                    listener.onErrorRemoteException();
                } else {
                    listener.onSuccess();
                }
            }
        });
    }

    public void queryPurchasesAsync(int apiVersion, final String productType, final QueryPurchaseListener listener) {
        final boolean bound = connected;
        final List<PurchaseData> result = new ArrayList<>();
        synchronized (PurchaseClient.class) {
            List<PurchaseData> list = owned.get(productType);
            if (list != null) {
                result.addAll(list);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!bound) {
                    listener.onErrorRemoteException();
                } else {
                    listener.onSuccess(result, productType);
                }
            }
        });
    }

    public void queryProductsAsync(int apiVersion, ArrayList<String> productIdList, String productType,
                                   final QueryProductsListener listener) {
        final boolean bound = connected;
        final List<ProductDetail> result = new ArrayList<>();
        synchronized (PurchaseClient.class) {
            for (ProductDetail detail : products) {
                if (productIdList.contains(detail.getProductId()) && detail.getType().equals(productType)) {
                    result.add(detail);
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!bound) {
                    listener.onErrorRemoteException();
                } else {
                    listener.onSuccess(result);
                }
            }
        });
    }

    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId,
                                        String productName, String productType, String developerPayload,
                                        String gameUserId, boolean promotionApplicable,
                                        final PurchaseFlowListener listener) {
        final boolean bound = connected;
        final PurchaseData paid;
        synchronized (PurchaseClient.class) {
            paid = bound ? payable.remove(productId) : null;
            if (paid != null) {
                addTestPurchase(productType, paid);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!bound) {
                    listener.onErrorRemoteException();
                } else if (paid == null) {
                    listener.onError(IapResult.RESULT_USER_CANCELED);
                } else {
                    listener.onSuccess(paid);
                }
            }
        });
    }

    /** The stand-in store needs no sign-in, so the login flow succeeds at once. */
    public void launchLoginFlowAsync(int apiVersion, Activity activity, int requestCode, final LoginFlowListener listener) {
        final boolean bound = connected;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!bound) {
                    listener.onErrorRemoteException();
                } else {
                    listener.onSuccess();
                }
            }
        });
    }

    /** Removes the owned in-app purchase with the same purchase id. */
    public void consumeAsync(int apiVersion, final PurchaseData purchaseData, final ConsumeListener listener) {
        final boolean bound = connected;
        boolean found = false;
        synchronized (PurchaseClient.class) {
            List<PurchaseData> list = owned.get(IapEnum.ProductType.IN_APP.getType());
            if (bound && list != null) {
                for (Iterator<PurchaseData> it = list.iterator(); it.hasNext(); ) {
                    if (it.next().getPurchaseId().equals(purchaseData.getPurchaseId())) {
                        it.remove();
                        found = true;
                        break;
                    }
                }
            }
        }
        final boolean consumed = found;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!bound) {
                    listener.onErrorRemoteException();
                } else if (!consumed) {
                    listener.onError(IapResult.RESULT_ITEM_NOT_OWNED);
                } else {
                    listener.onSuccess(purchaseData);
                }
            }
        });
    }
}

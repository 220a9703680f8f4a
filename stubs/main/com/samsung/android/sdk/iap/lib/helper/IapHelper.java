// Stand-in for Samsung IAP's helper (com.samsung.android.sdk.iap.lib.helper.IapHelper), which no
// registry serves. The stand-in store answers but nothing is paid: a payment ends cancelled and
// nothing is owned, in either operation mode, unless a test puts a purchase in the store through
// the static test hooks below. Answers arrive on the main thread.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IapHelper {
    private static final int ERROR_NONE = 0;
    private static final int ERROR_PAYMENT_CANCELED = 1;
    private static final int ERROR_ITEM_NOT_OWNED = 2;

    private static IapHelper instance;

    private static final List<OwnedProductVo> owned = new ArrayList<>();
    /** Item id -> consumable, for items the next payment of which is paid. */
    private static final Map<String, Boolean> payable = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private HelperDefine.OperationMode operationMode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;

    private IapHelper() {
    }

    public static synchronized IapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IapHelper();
        }
        return instance;
    }

    /** Test hook: the store holds this item as owned (until consumed, if consumable). */
    public static synchronized void addTestOwnedProduct(OwnedProductVo product) {
        owned.add(product);
    }

    /** Test hook: the next payment for itemId is paid, and the item becomes owned. */
    public static synchronized void allowTestPayment(String itemId, boolean consumable) {
        payable.put(itemId, consumable);
    }

    /** Test hook: empties the store. */
    public static synchronized void resetTestStore() {
        owned.clear();
        payable.clear();
    }

    public void setOperationMode(HelperDefine.OperationMode mode) {
        operationMode = mode;
    }

    /** Releases this helper; the next getInstance makes a new one. */
    public void dispose() {
        synchronized (IapHelper.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** productType is "all", "item" or "subscription". */
    public void getOwnedList(String productType, final OnGetOwnedListListener listener) {
        final ArrayList<OwnedProductVo> result = new ArrayList<>();
        synchronized (IapHelper.class) {
            for (OwnedProductVo product : owned) {
                if ("all".equals(productType) || product.getType().equals(productType)) {
                    result.add(product);
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetOwnedProducts(new ErrorVo(ERROR_NONE, ""), result);
            }
        });
    }

    public void startPayment(String itemId, String passThroughParam, boolean showSuccessDialog,
                             final OnPaymentListener listener) {
        final PurchaseVo purchase;
        synchronized (IapHelper.class) {
            Boolean consumable = payable.remove(itemId);
            if (consumable == null) {
                purchase = null;
            } else {
                String purchaseId = UUID.randomUUID().toString();
                purchase = new PurchaseVo(itemId, purchaseId, "S" + System.currentTimeMillis(),
                        passThroughParam, consumable);
                owned.add(new OwnedProductVo(itemId, "item", purchaseId, consumable));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) {
                    listener.onPayment(new ErrorVo(ERROR_PAYMENT_CANCELED, "Payment canceled"), null);
                } else {
                    listener.onPayment(new ErrorVo(ERROR_NONE, ""), purchase);
                }
            }
        });
    }

    /** purchaseIds is one id or several joined by commas; owned consumable items among them are consumed. */
    public void consumePurchasedItems(String purchaseIds, final OnConsumePurchasedItemsListener listener) {
        final ArrayList<ConsumeVo> consumed = new ArrayList<>();
        synchronized (IapHelper.class) {
            for (String purchaseId : purchaseIds.split(",")) {
                for (Iterator<OwnedProductVo> it = owned.iterator(); it.hasNext(); ) {
                    OwnedProductVo product = it.next();
                    if (product.getPurchaseId().equals(purchaseId.trim()) && product.getIsConsumable()) {
                        it.remove();
                        consumed.add(new ConsumeVo(product.getPurchaseId()));
                        break;
                    }
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (consumed.isEmpty()) {
                    listener.onConsumePurchasedItems(new ErrorVo(ERROR_ITEM_NOT_OWNED, "Item not owned"), null);
                } else {
                    listener.onConsumePurchasedItems(new ErrorVo(ERROR_NONE, ""), consumed);
                }
            }
        });
    }
}

/*
 * Connects the billing interface to the Samsung IapHelper and acts as its listener for payments,
 * owned-item lists and consumption. launchPurchaseFlow starts a payment with the PayBean's uuid as
 * pass-through value. onPayment consumes consumable items, looks the bean up again by that value
 * in PayDataStore to post a PayEvent, and reports to the before-purchase callback. queryPurchases
 * lists owned items and consumes each consumable one, and every consume result reaches
 * onConsumePurchasedItems.
 */
package com.obmevio.android.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;
import com.obmevio.android.WGSDK;
import com.obmevio.android.event.EventCallback;
import com.obmevio.android.event.EventError;
import com.obmevio.android.event.PayEvent;

import iap.SamsungPurchase;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SamsungBillingManager implements BillingProvider, OnGetOwnedListListener, OnPaymentListener, OnConsumePurchasedItemsListener {

    private final IapHelper iapHelper;
    private BeforePurchaseCallback beforePurchaseCallback;
    private PurchaseCallback purchaseCallback;


    /**
     * Uses the application context for the helper, and test mode whenever WGSDK.isDebug() is true.
     */
    public SamsungBillingManager(Activity context, String publicKey) {
        iapHelper = IapHelper.getInstance(context.getApplicationContext());
        iapHelper.setOperationMode(WGSDK.isDebug() ? HelperDefine.OperationMode.OPERATION_MODE_TEST : HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION);
    }

    @Override
    public void setBeforePurchaseCallback(BeforePurchaseCallback callback) {
        beforePurchaseCallback = callback;
    }

    @Override
    public void destroy() {
        iapHelper.dispose();

    }

    /**
     * Results arrive through the listener callbacks below, so no activity result is claimed.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> consumedItems) {
        // The code is the helper's own error code, or -1000 when no ErrorVo arrives.
        int errorCode = errorVo == null ? -1000: errorVo.getErrorCode();
        if (errorVo != null && errorVo.getErrorCode() == 0) {
            errorCode = 0;
        }
        if (beforePurchaseCallback != null) {
            // Each consumed item gets its own callback; a null list gives one callback with a null
            // purchase.
            if (consumedItems != null) {
                for (ConsumeVo consume : consumedItems) {
                    beforePurchaseCallback.onConsumeFinished(errorCode, new SamsungPurchase(consume));
                }
            } else {
                beforePurchaseCallback.onConsumeFinished(errorCode, null);
            }
        }
    }

    @Override
    public void onGetOwnedProducts(ErrorVo errorVo, ArrayList<OwnedProductVo> list) {
        Logger.log(list);
        // A missing ErrorVo or a non-zero code ends here without telling any callback.
        if (errorVo == null || errorVo.getErrorCode() != 0) {
            return;
        }

        Logger.log("onGetOwnedProducts: ");

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).dump();
                OwnedProductVo item = list.get(i);
                // Non-consumable items are skipped. A failure to start one consume is logged and
                // the loop moves on to the next item.
                if (item.getIsConsumable()) {
                    //消耗型
                    try {
                        String purchaseId = item.getPurchaseId();
                        iapHelper.consumePurchasedItems(purchaseId, this);
                    } catch (Exception e) {
                        Log.e(WGSDK.TAG, "exception" + e);
                    }
                }
            }
        }
    }

    @Override
    public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {
        Logger.log(errorVo, purchaseVo);
        // Any payment that does not succeed is reported with 3 and a null list; success changes
        // this to 0 with a one-element list.
        int resultCode = 3;
        List<PurchaseEx> purchases = null;
        if (errorVo != null && errorVo.getErrorCode() == 0 && purchaseVo != null) {
            Logger.log("购买成功");
            // 如果该商品是可消耗性商品立即消耗
            if (purchaseVo.getIsConsumable()) {
                iapHelper.consumePurchasedItems(purchaseVo.getPurchaseId(), this);
            }
            purchases = new ArrayList<>();
            purchases.add(new SamsungPurchase(purchaseVo));
            resultCode = 0;

            // The pass-through value is the uuid given to startPayment in launchPurchaseFlow, so
            // the bean must already be saved under it. If it is not found, no PayEvent is sent.
            PayDataStore.PayBean payBean = PayDataStore.getInstance().getPayBean(purchaseVo.getPassThroughParam());
            Logger.log(payBean);
            if (payBean != null) {
                PayEvent.withSamsung(
                        payBean.serverCode, payBean.roleName,
                        payBean.roleId, purchaseVo.getOrderId(),
                        purchaseVo.getPurchaseId(), purchaseVo.getItemId(),
                        payBean.gameInfo
                ).execute(new EventCallback() {
                    @Override
                    public void onEventResponse(EventError error) {
                        // The server's answer is only logged and does not change resultCode.
                        Log.e(WGSDK.TAG, error == null ? "null": error.toString());

                    }
                });
            }

        }

        // Runs on success and failure alike, without waiting for the consume or the PayEvent to
        // finish.
        if (beforePurchaseCallback != null) {
            beforePurchaseCallback.onPurchasesUpdated(resultCode, purchases);
        }
    }


    @Override
    public void setPurchaseCallback(PurchaseCallback callback) {
        this.purchaseCallback = callback;
    }

    @Override
    public void queryPurchases() {
        Logger.log("getOwnedList");
        // The owned list arrives at onGetOwnedProducts.
        iapHelper.getOwnedList("all", this);
    }

    @Override
    public void launchPurchaseFlow(PayDataStore.PayBean payBean) {
        iapHelper.startPayment(payBean.productId, payBean.uuid, false, this);

    }
}

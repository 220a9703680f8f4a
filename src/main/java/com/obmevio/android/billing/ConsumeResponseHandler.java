/*
 * Receives the result of consuming one Google Play purchase. On success it reports that purchase
 * to the server through the provider, and in every case it tells the provider's before-purchase
 * callback the response code.
 */
package com.obmevio.android.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import app.util.Logger;

class ConsumeResponseHandler implements ConsumeResponseListener {
    final ConsumeTask consumeTask;

    ConsumeResponseHandler(ConsumeTask consumeTask) {
        this.consumeTask = consumeTask;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Logger.log("consumeAsync response:" + purchaseToken);
            consumeTask.provider.reportPurchase(consumeTask.purchase);
        }
        // This also runs on failure. It passes the provider's lastPurchase, which consumePurchase
        // overwrites, so the value can differ from consumeTask.purchase when several consumes
        // overlap.
        if (consumeTask.provider.beforePurchaseCallback != null) {
            consumeTask.provider.beforePurchaseCallback.onConsumeFinished(billingResult.getResponseCode(), consumeTask.provider.lastPurchase);
        }
    }
}

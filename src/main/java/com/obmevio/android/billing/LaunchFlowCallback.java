/*
 * Last step of launchPurchaseFlow. It takes the flow parameters from queryProductDetails and opens
 * the store purchase screen on the provider's activity; the result comes back through
 * onPurchasesUpdated.
 */
package com.obmevio.android.billing;

import com.android.billingclient.api.BillingFlowParams;
import app.util.Logger;
import locale.ErrorLogger;

class LaunchFlowCallback implements ErrorLogger.Callback<BillingFlowParams> {
    final GoogleBillingProvider provider;

    LaunchFlowCallback(GoogleBillingProvider googleBillingProvider) {
        this.provider = googleBillingProvider;
    }

    @Override
    public void onResult(BillingFlowParams result) {
        provider.billingClient.launchBillingFlow(provider.activity, result);
    }

    @Override
    public void onError(String error) {
        // Errors are only logged; no purchase callback is told.
        Logger.log(error);
    }
}

/*
 * Deferred consume of one purchase token, queued through the provider's runWhenReady so it runs
 * once the billing client is connected. The reply goes to a ConsumeResponseHandler, which keeps
 * this task for its purchase.
 */
package com.obmevio.android.billing;

import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;

class ConsumeTask implements Runnable {
    final GoogleBillingProvider provider;
    final String purchaseToken;
    final Purchase purchase;

    ConsumeTask(GoogleBillingProvider billingProvider, String purchaseToken, Purchase purchase) {
        this.provider = billingProvider;
        this.purchaseToken = purchaseToken;
        this.purchase = purchase;
    }

    @Override
    public void run() {

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        // Uses the provider's billingClient as it is when the task runs, not when the task was
        // made.
        provider.billingClient.consumeAsync(consumeParams, new ConsumeResponseHandler(this));
    }
}

/*
 * Contract for one store's billing backend: release it, re-check owned purchases, register
 * callbacks, start a purchase from a PayBean and handle activity results.
 */
package com.obmevio.android.billing;

import android.content.Intent;

public interface BillingProvider {
    void destroy();

    void queryPurchases();

    void setBeforePurchaseCallback(BeforePurchaseCallback beforePurchaseCallback);

    void setPurchaseCallback(PurchaseCallback purchaseCallback);

    void launchPurchaseFlow(PayDataStore.PayBean payBean);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}

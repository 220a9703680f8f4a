package com.obmevio.android.billing;

import java.util.List;

/**
 * Store results for the game: the purchases delivered by a flow, then each consumption.
 */
public interface BeforePurchaseCallback {
    void onPurchasesUpdated(int resultCode, List<PurchaseEx> purchases);

    void onConsumeFinished(int result, PurchaseEx purchase);
}

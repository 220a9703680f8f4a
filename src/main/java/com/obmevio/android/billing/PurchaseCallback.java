package com.obmevio.android.billing;

import com.obmevio.android.event.EventError;

/**
 * Told after a purchase was reported to the server: error is null on success.
 */
public interface PurchaseCallback {
    void onLogPurchase(EventError error, PurchaseEx purchase);
}

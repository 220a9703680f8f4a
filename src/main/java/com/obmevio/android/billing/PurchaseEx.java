/*
 * A store-neutral purchase record, built from either a Google Play Purchase or a ONE store
 * PurchaseData, that gives callbacks the same getters for both. The price is filled in separately
 * from a ONE store ProductDetail through updatePrice.
 */
package com.obmevio.android.billing;

import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseData;
import com.obmevio.android.WGSDK;

public class PurchaseEx {
    protected String orderId;
    protected String packageName;
    protected String productId;
    protected long purchaseTime;
    protected String purchaseToken;

    protected String originalJson;
    protected String signature;
    protected String developerPayload;

    private String price;
    private String currencyCode;

    /**
     * Leaves all fields null and purchaseTime at 0.
     */
    public PurchaseEx() {

    }

    void updatePrice(ProductDetail productDetail) {
        price = productDetail.getPrice();
        Log.d(WGSDK.TAG, "price=" + price);
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Returns the same token as getPurchaseToken.
     */
    public String getPurchaseId() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    @Deprecated
    public String getSku() {
        // Returns the same value as getProductId.
        return productId;
    }

    @Override
    public String toString() {
        return "PurchaseEx{" +
                "orderId='" + orderId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", productId='" + productId + '\'' +
                ", purchaseTime=" + purchaseTime +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", originalJson='" + originalJson + '\'' +
                ", signature='" + signature + '\'' +
                ", developerPayload='" + developerPayload + '\'' +
                ", price='" + price + '\'' +
                ", currencyCode='" + currencyCode + '\'' +
                '}';
    }

    /**
     * Google Play mapping: it takes only the first product id and sets an empty developer payload.
     */
    public PurchaseEx(Purchase purchase) {
        orderId = purchase.getOrderId();
        packageName = purchase.getPackageName();
        // An empty or failing product list leaves productId as an empty string.
        try {
            productId = purchase.getProducts().get(0);
        } catch (Exception e) {
            productId = "";
        }
        purchaseTime = purchase.getPurchaseTime();
        purchaseToken = purchase.getPurchaseToken();
        originalJson = purchase.getOriginalJson();
        signature = purchase.getSignature();
        developerPayload = "";
    }

    //onestore

    public PurchaseEx(PurchaseData purchase)
    {
        orderId = purchase.getOrderId();
        packageName = purchase.getPackageName();
        productId = purchase.getProductId();
        purchaseTime = purchase.getPurchaseTime();
        // The ONE store purchase id fills the token field, so getPurchaseToken and getPurchaseId
        // both return it.
        purchaseToken = purchase.getPurchaseId();
        // Holds the raw purchase data string, the counterpart of Google's original JSON.
        originalJson = purchase.getPurchaseData();
        signature = purchase.getSignature();
        developerPayload = purchase.getDeveloperPayload();
    }

}

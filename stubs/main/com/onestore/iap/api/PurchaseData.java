// Stand-in for ONE store IAP's purchase record (com.onestore.iap.api.PurchaseData): the signed
// purchase JSON and its signature; the fields are read from the JSON.
package com.onestore.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
    private final String purchaseData;
    private final String signature;
    private final JSONObject json;

    /** purchaseData is JSON with orderId, packageName, productId, purchaseTime, purchaseId, developerPayload. */
    public PurchaseData(String purchaseData, String signature) {
        this.purchaseData = purchaseData;
        this.signature = signature;
        try {
            this.json = new JSONObject(purchaseData);
        } catch (JSONException e) {
            throw new IllegalArgumentException("purchase data is not JSON: " + purchaseData, e);
        }
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPackageName() {
        return json.optString("packageName");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public String getPurchaseId() {
        return json.optString("purchaseId");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseData{" + purchaseData + ", signature=" + signature + '}';
    }
}

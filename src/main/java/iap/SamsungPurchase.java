package iap;

import com.obmevio.android.billing.PurchaseEx;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Samsung IAP purchase or consumption as a PurchaseEx; the purchase id fills the token slot
 * and the original JSON is built from the fields the store gives.
 */
public class SamsungPurchase extends PurchaseEx {

    public SamsungPurchase(ConsumeVo consume) {
        purchaseToken = consume.getPurchaseId();
        originalJson = toJson();
    }

    public SamsungPurchase(PurchaseVo purchase) {
        productId = purchase.getItemId();
        purchaseToken = purchase.getPurchaseId();
        orderId = purchase.getOrderId();
        developerPayload = purchase.getPassThroughParam();
        purchaseTime = System.currentTimeMillis();
        originalJson = toJson();
    }

    private String toJson() {
        try {
            return new JSONObject()
                    .put("orderId", orderId)
                    .put("productId", productId)
                    .put("purchaseId", purchaseToken)
                    .put("passThroughParam", developerPayload)
                    .toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}

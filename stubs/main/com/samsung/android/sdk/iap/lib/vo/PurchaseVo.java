// Stand-in for Samsung IAP's payment record (com.samsung.android.sdk.iap.lib.vo.PurchaseVo).
package com.samsung.android.sdk.iap.lib.vo;

public class PurchaseVo {
    private final String itemId;
    private final String purchaseId;
    private final String orderId;
    private final String passThroughParam;
    private final boolean consumable;

    /**
     * Takes each field as an argument, whereas Samsung IAP's PurchaseVo parses its fields from the
     * store's JSON answer.
     */
    public PurchaseVo(String itemId, String purchaseId, String orderId, String passThroughParam, boolean consumable) {
        this.itemId = itemId;
        this.purchaseId = purchaseId;
        this.orderId = orderId;
        this.passThroughParam = passThroughParam;
        this.consumable = consumable;
    }

    public String getItemId() {
        return itemId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPassThroughParam() {
        return passThroughParam;
    }

    public boolean getIsConsumable() {
        return consumable;
    }

    @Override
    public String toString() {
        return "PurchaseVo{itemId=" + itemId + ", purchaseId=" + purchaseId + ", orderId=" + orderId
                + ", passThroughParam=" + passThroughParam + ", consumable=" + consumable + '}';
    }
}

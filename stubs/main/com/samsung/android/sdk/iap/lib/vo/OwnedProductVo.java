// Stand-in for Samsung IAP's owned item record (com.samsung.android.sdk.iap.lib.vo.OwnedProductVo).
package com.samsung.android.sdk.iap.lib.vo;

import android.util.Log;

/**
 * Fields are passed in directly, whereas Samsung IAP's OwnedProductVo parses them from the store's
 * JSON answer.
 */
public class OwnedProductVo {
    private final String itemId;
    private final String type;
    private final String purchaseId;
    private final boolean consumable;

    /** type is "item" or "subscription". */
    public OwnedProductVo(String itemId, String type, String purchaseId, boolean consumable) {
        this.itemId = itemId;
        this.type = type;
        this.purchaseId = purchaseId;
        this.consumable = consumable;
    }

    public String getItemId() {
        return itemId;
    }

    public String getType() {
        return type;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public boolean getIsConsumable() {
        return consumable;
    }

    /** Logs the record. */
    public void dump() {
        Log.d("OwnedProductVo", toString());
    }

    @Override
    public String toString() {
        return "OwnedProductVo{itemId=" + itemId + ", type=" + type + ", purchaseId=" + purchaseId
                + ", consumable=" + consumable + '}';
    }
}

// Stand-in for Samsung IAP's consume record (com.samsung.android.sdk.iap.lib.vo.ConsumeVo).
package com.samsung.android.sdk.iap.lib.vo;

public class ConsumeVo {
    private final String purchaseId;

    /**
     * Samsung IAP's ConsumeVo parses store JSON; this takes the id.
     */
    public ConsumeVo(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    @Override
    public String toString() {
        return "ConsumeVo{purchaseId=" + purchaseId + '}';
    }
}

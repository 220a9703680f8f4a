// Stand-in for ONE store IAP's result codes (com.onestore.iap.api.IapResult); the codes the
// stand-in store answers with and the one the project tests for.
package com.onestore.iap.api;

public enum IapResult {
    RESULT_USER_CANCELED(1, "Payment was cancelled by the user"),
    RESULT_ITEM_NOT_OWNED(8, "Item is not owned"),
    RESULT_NEED_LOGIN(10, "Login to the store is needed");

    private final int code;
    private final String description;

    IapResult(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}

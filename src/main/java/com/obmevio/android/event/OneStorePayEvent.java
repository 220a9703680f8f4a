/*
 * Submits a store purchase to the game service. It records the purchase time in the user context,
 * then sends the payload, purchase ID and game info to payOneStore with this object as the
 * callback. Unlike the other events here, it makes no server code lookup first.
 */
package com.obmevio.android.event;

import app.network.call.ApiCallback;

import app.util.Logger;

import api.ApiClient;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ApiResponse;

public class OneStorePayEvent implements AppEvent, ApiCallback<ApiResponse> {

    private String payload;
    private String purchaseId;
    private String gameInfo;
    private EventCallback callback;

    /**
     * @param payload 交易的 payload 字串
     * @param purchaseId 商品訂單的交易id
     */
    public OneStorePayEvent(String payload, String purchaseId) {
        // Game info defaults to an empty string.
        this(payload, purchaseId, "");
    }

    public OneStorePayEvent(String payload, String purchaseId, String gameInfo) {
        this.gameInfo = gameInfo;
        this.payload = payload;
        this.purchaseId = purchaseId;
    }

    @Override
    public void execute(EventCallback callback) {
        Logger.log("OneStorePayEvent execute");
        this.callback = callback;

        // Saved before the request is queued, so the time is recorded even if the payment call
        // fails.
        WGSDK.get().getUserContext().saveLastPurchaseTime();

        ApiClient
            .getInstance()
            .getGameService()
            .payOneStore("", payload, purchaseId, "", gameInfo)
            .enqueue(this);
    }

    @Override
    public void onFailed(EventError error) {
        callback.onEventResponse(error);
    }

    @Override
    public void onSuccess(ApiResponse response) {
        callback.onEventResponse(null);
    }
}

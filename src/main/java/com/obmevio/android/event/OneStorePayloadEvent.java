/*
 * Fetches a purchase payload. It resolves the real server code from the server code and role ID,
 * then calls getOneStorePayload with the role name and product ID. Unlike the AppEvent classes, it
 * hands the caller's ApiCallback straight to the request. The caller therefore receives the
 * ApiResponse itself as well as any lookup failure.
 */
package com.obmevio.android.event;

import app.network.call.ApiCallback;

import api.ApiClient;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ApiResponse;

public class OneStorePayloadEvent {

    private String serverCode;
    private String roleId;
    private String roleName;
    private String productId;

    public OneStorePayloadEvent(String serverCode, String roleName, String roleId, String productId) {
        this.serverCode = serverCode;
        this.roleName = roleName;
        this.roleId = roleId;
        this.productId = productId;
    }

    public void execute(ApiCallback<ApiResponse> callback) {
        WGSDK.get().toServerCode(serverCode, roleId, new ApiCallback<String>() {
            @Override
            public void onFailed(EventError error) {
                callback.onFailed(error);
            }

            @Override
            public void onSuccess(String realServerCode) {
                ApiClient
                    .getInstance()
                    .getGameService()
                    .getOneStorePayload("", realServerCode, roleName, "", productId)
                    .enqueue(callback);
            }
        });
    }
}

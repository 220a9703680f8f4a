/*
 * Deletes a game role on the server in two asynchronous steps. It first resolves the given server
 * code and role ID to a real server code. It then sends the delete request to the guest or member
 * service, depending on the current user, with this object as the request callback. Every outcome
 * ends in the stored EventCallback.
 */
package com.obmevio.android.event;

import app.network.call.ApiCallback;

import api.ApiClient;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ApiResponse;

public class DeleteRoleEvent implements AppEvent, ApiCallback<ApiResponse> {

    private EventCallback callback;
    private String serverCode;
    private String roleId;

    public DeleteRoleEvent(String serverCode, String roleId) {
        this.serverCode = serverCode;
        this.roleId = roleId;
    }

    @Override
    public void execute(EventCallback callback) {
        // Stored first because both result methods below read it, so they assume execute has
        // already run.
        this.callback = callback;
        WGSDK.get().toServerCode(serverCode, roleId, new ApiCallback<String>() {
            @Override
            public void onFailed(EventError error) {
                DeleteRoleEvent.this.onFailed(error);
            }

            @Override
            public void onSuccess(String realServerCode) {
                if (WGSDK.get().getUserContext().isGuest()) {
                    ApiClient
                        .getInstance()
                        .getGuestService()
                        .guestDeleteRole("", realServerCode)
                        .enqueue(DeleteRoleEvent.this);
                } else {
                    ApiClient
                        .getInstance()
                        .getMemberService()
                        .deleteRole("", realServerCode)
                        .enqueue(DeleteRoleEvent.this);
                }
            }
        });
    }

    @Override
    public void onFailed(EventError error) {
        callback.onEventResponse(error);
    }

    @Override
    public void onSuccess(ApiResponse response) {
        // Success is reported as a null error, and the response body is not passed on.
        callback.onEventResponse(null);
    }
}

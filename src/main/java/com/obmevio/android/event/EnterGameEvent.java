/*
 * Logs the server code, role ID and role name, then reports success to the callback at once
 * without making any request.
 */
package com.obmevio.android.event;

import app.network.call.ApiCallback;

import app.util.Logger;

import com.obmevio.android.api.response.BaseResponse;

@Deprecated
public class EnterGameEvent implements AppEvent, ApiCallback<BaseResponse> {

    private String serverCode;
    private String roleId;
    private String roleName;
    private EventCallback callback;

    /**
     * 進入遊戲事件
     *
     * @param serverCode 遊戲伺服器代碼
     */
    @Deprecated
    public EnterGameEvent(String serverCode) {
        // The single-argument form fills the role name and role ID with empty strings.
        this(serverCode, "", "");
    }

    /**
     * 進入遊戲事件
     *
     * @param serverCode 遊戲伺服器代碼
     */
    public EnterGameEvent(String serverCode, String roleName, String roleId) {
        this.serverCode = serverCode;
        this.roleName = roleName;
        this.roleId = roleId;
    }

    @Override
    public void execute(EventCallback callback) {
        Logger.log(serverCode, roleId, roleName);
        this.callback = callback;
        // A null callback is allowed here, but the result methods below use the stored one
        // directly and rely on execute having set it.
        if (callback != null) {
            callback.onEventResponse(null);
        }
    }

    @Override
    public void onFailed(EventError error) {
        callback.onEventResponse(error);
    }

    @Override
    public void onSuccess(BaseResponse response) {
        callback.onEventResponse(null);
    }
}

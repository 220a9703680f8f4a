/*
 * Records the login-continue task value for a role. If the user context accepts the given date, it
 * resolves the real server code and sends addTaskValue with the key "login_continue" and the date
 * as the value. Otherwise it reports an error without making any request. Both result methods
 * allow a null callback, so the event can be fired without listening for its result.
 */
package com.obmevio.android.event;

import app.network.call.ApiCallback;

import app.util.Logger;

import api.ApiClient;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ApiResponse;

public class LoginContinueEvent implements AppEvent, ApiCallback<ApiResponse> {
    private String serverCode;
    private String roleId;
    private String date;
    private EventCallback callback;

    /**
     * 連續登入事件
     *
     * @param serverCode 遊戲代碼
     * @param date 進入遊戲日期
     */
    public LoginContinueEvent(String serverCode, String date) {
        // Without a role ID, an empty string goes to the server code lookup.
        this(serverCode, date, "");
    }

    public LoginContinueEvent(String serverCode, String date, String roleId) {
        this.serverCode = serverCode;
        this.date = date;
        this.roleId = roleId;
    }

    @Override
    public void execute(EventCallback callback) {
        Logger.log("LoginContinueEvent");
        this.callback = callback;
        // If isLoginContinueChanged rejects the date, no request is made and the callback gets an
        // error instead.
        if (WGSDK.get().getUserContext().isLoginContinueChanged(date)) {
            WGSDK.get().toServerCode(serverCode, roleId, new ApiCallback<String>() {
                @Override
                public void onFailed(EventError error) {
                    LoginContinueEvent.this.onFailed(error);
                }

                @Override
                public void onSuccess(String realServerCode) {
                    ApiClient
                        .getInstance()
                        .getTaskService()
                        .addTaskValue("", realServerCode, "login_continue", date)
                        .enqueue(LoginContinueEvent.this);
                }
            });
        } else {
            // This message reaches the caller as an EventError whose error code is 0.
            onFailed(new EventError("Login continue only request once a day."));
        }
    }

    @Override
    public void onFailed(EventError error) {
        // Checked because execute may run with a null callback, and the rejected-date branch calls
        // this method directly from execute.
        if (callback != null) {
            callback.onEventResponse(error);
        }
    }

    @Override
    public void onSuccess(ApiResponse response) {
        if (callback != null) {
            callback.onEventResponse(null);
        }
    }
}

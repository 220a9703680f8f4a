/*
 * Reports a role's level-up as a task value. After resolving the real server code, it calls
 * addTaskValue with the key "level_up" and the given level, using this object as the request
 * callback. Guest users skip the network entirely and get success at once.
 */
package com.obmevio.android.event;

import app.network.call.ApiCallback;

import app.util.Logger;

import api.ApiClient;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ApiResponse;

public class LevelUpEvent implements AppEvent, ApiCallback<ApiResponse> {
    private String serverCode;
    private String level;
    private String roleId;
    private EventCallback callback;

    /**
     * 上升等級事件
     *
     * @param serverCode 遊戲代碼
     * @param level 等級
     */
    @Deprecated
    public LevelUpEvent(String serverCode, String level) {
        // The deprecated form passes an empty role ID to the server code lookup.
        this(serverCode, level, "");
    }

    public LevelUpEvent(String serverCode, String level, String roleId) {
        this.serverCode = serverCode;
        this.level = level;
        this.roleId = roleId;
    }

    @Override
    public void execute(EventCallback callback) {
        Logger.log("LevelUpEvent");
        this.callback = callback;
        // The guest check runs before the lookup, so guests never reach the task service. With a
        // null callback nothing is reported, since onSuccess would dereference it.
        if (WGSDK.get().getUserContext().isGuest()) {
            if (callback!= null) {
                onSuccess(null);
            }
            return;
        }
        WGSDK.get().toServerCode(serverCode, roleId, new ApiCallback<String>() {
            @Override
            public void onFailed(EventError error) {
                LevelUpEvent.this.onFailed(error);
            }

            @Override
            public void onSuccess(String realServerCode) {
                ApiClient
                    .getInstance()
                    .getTaskService()
                    .addTaskValue("", realServerCode, "level_up", level)
                    .enqueue(LevelUpEvent.this);
            }
        });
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

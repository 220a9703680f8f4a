/*
 * Registers a role on the server and writes one play-game log per server and role. execute
 * resolves the real server code, stores it with the role info in WGSDK, and sends the guest or
 * member set-role request with this object as the callback. onSuccess reports success first, then
 * writes the log unless the static roleSet already holds that server and role pair.
 */
package com.obmevio.android.event;

import app.network.call.ApiCallback;

import androidx.core.util.Pair;

import app.util.Logger;

import api.ApiClient;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.BaseResponse;
import com.obmevio.android.utility.StringUtils;

import java.util.HashSet;
import java.util.Set;

public class SetRoleEvent implements AppEvent, ApiCallback<ApiResponse> {
    private String serverCode;
    private String roleId;
    private String roleName;
    private EventCallback callback;
    /**
     * Starts as the given server code in execute and is replaced by the resolved one once the
     * lookup succeeds. onSuccess keys roleSet and the log on it.
     */
    String realServerCode;
    // 每組伺服器與角色只寫入一次遊戲紀錄
    private static final Set<Pair<String, String>> roleSet = new HashSet<>();

    public SetRoleEvent(String serverCode, String roleName, String roleId) {
        this.serverCode = serverCode;
        this.roleName = roleName;
        this.roleId = roleId;
    }

    @Deprecated
    public SetRoleEvent(String serverCode, String roleName, String currLevel, String roleId) {
        // currLevel is not used by this constructor.
        this(serverCode, roleName, roleId);
    }

    @Override
    public void execute(EventCallback callback) {
        Logger.log(serverCode, roleId, roleName);
        realServerCode = serverCode;
        this.callback = callback;
        WGSDK.get().toServerCode(serverCode, roleId, new ApiCallback<String>() {
            @Override
            public void onFailed(EventError error) {
                SetRoleEvent.this.onFailed(error);
            }

            @Override
            public void onSuccess(String realServerCode) {
                // Stored before the request, so the role info is set even if the set-role call
                // fails.
                WGSDK.get().setRoleInfo(serverCode, roleId, roleName, realServerCode);
                SetRoleEvent.this.realServerCode = realServerCode;
                if (WGSDK.get().getUserContext().isGuest()) {
                    ApiClient
                        .getInstance()
                        .getGuestService()
                        .guestSetRole("", SetRoleEvent.this.realServerCode, roleId, SetRoleEvent.this.roleName)
                        .enqueue(SetRoleEvent.this);
                } else {
                    ApiClient
                        .getInstance()
                        .getMemberService()
                        .setRole("", SetRoleEvent.this.realServerCode, SetRoleEvent.this.roleName, roleId)
                        .enqueue(SetRoleEvent.this);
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
        // The caller learns of success before the log step, and the log's outcome only reaches
        // Logger.
        callback.onEventResponse(null);

        // Pairs compare by both values, so the same role on a different real server code gets its
        // own log. The set is static, so the check spans every SetRoleEvent in the process.
        Pair<String, String> pair = new Pair<>(realServerCode, roleId);
        if (roleSet.contains(pair)) {
            return;
        } else {
            // The pair is recorded before the log request is sent, so a failed write is not
            // attempted again for that pair.
            roleSet.add(pair);
        }

        ApiCallback<BaseResponse> logCallback = new ApiCallback<BaseResponse>() {
            @Override
            public void onFailed(EventError e) {
                Logger.logValue(e);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                Logger.logValue(response);
            }
        };

        // A user who is neither a guest nor a valid login gets no log, though the pair is already
        // in the set.
        if (WGSDK.get().getUserContext().isGuest()) {
            // Guest logs identify the user by the MD5 of the account.
            String userIdMd5 = StringUtils.md5(WGSDK.get().getUserContext().getAccount());
            ApiClient
                .getInstance()
                .getGuestService()
                .guestWritePlayGameLog("", userIdMd5, "", "", realServerCode, "", roleName)
                .enqueue(logCallback);

        } else if (WGSDK.get().getUserContext().isValidLogin()) {
            ApiClient
                .getInstance()
                .getMemberService()
                .writePlayGameLog("", "", "","", roleName, realServerCode)
                .enqueue(logCallback);
        }

    }
}

/*
 * Serves as the single entry point that the game calls, implementing IYWSDKProvider and passing
 * nearly every call on to the YWChannelProvider for the given activity. Init is a chain of
 * callbacks. init checks the network, sets up logging and the API config, and stores the game id.
 * It then asks for the server time, and on success or error goes on to channel pre-init. Only if
 * pre-init succeeds does it fetch game info, parse it into the online flag, time interval and
 * announcement, then run channel init and, when ad parameters are present, the ad SDK. The failure
 * paths report INIT_FAILED through the static event handler, so setEventHandler must be called
 * before init.
 */
package com.ixlefen.commonsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.ixlefen.YWCommonApplication;
import com.ixlefen.commonsdk.api.YWChannelProvider;
import com.ixlefen.commonsdk.callback.OnCommonSDKInitCallback;
import com.ixlefen.commonsdk.callback.OnQueryServerTimeCallback;
import com.ixlefen.commonsdk.tasks.YWCommonSDKTask;
import com.ixlefen.union.sdk.ad.YWAdvertisementProvider;
import com.yw.game.sdk.IYWSDKProvider;
import com.yw.game.sdk.callback.OnGetBalanceCallback;
import com.yw.game.sdk.callback.OnGiftCallBack;
import com.yw.game.sdk.callback.OnRealNameCallback;
import com.yw.game.sdk.callback.OnShareCallback;
import com.yw.game.sdk.http.ApiConfig;
import com.yw.game.sdk.utils.ChannelSDKUtils;
import com.yw.game.sdk.utils.L;
import com.yw.game.sdk.utils.NetUtils;
import com.yw.game.sdk.utils.ToastUtil;
import com.yw.game.sdk.utils.Utils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YWCommonSDK implements IYWSDKProvider {
    private static final String TAG = YWCommonSDK.class.getSimpleName();

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static YWCommonSDK ywCommonSDK;

    /**
     * Static, so every instance shares one handler. onDestroy sets it to null, so a new handler
     * must be set before init runs again.
     */
    private static IYWEventHandler eventHandler;

    /**
     * True when config "online" is nonzero: 1 gives true, while 0 or a missing key gives false,
     * because optInt defaults to 0.
     */
    private static boolean isOnline;

    /**
     * Empty until game info arrives, then set to message.content, or to "" if that key is absent.
     */
    private static String announceMentContent = "";

    /**
     * Set from config "timeInterval". optLong gives 0 when the key is missing.
     */
    public long limitTime;

    /**
     * Stays -1 until the server-time query succeeds. After that it holds milliseconds.
     */
    private long serverTime = -1L;

    public static YWCommonSDK getInstance() {
        if (ywCommonSDK == null) {
            ywCommonSDK = new YWCommonSDK();
        }
        return ywCommonSDK;
    }

    public static IYWEventHandler getEventHandler() {
        return eventHandler;
    }

    /**
     * An instance method that writes the static field, so the handler set here is the one every
     * later callback uses.
     */
    public void setEventHandler(IYWEventHandler eventHandler) {
        YWCommonSDK.eventHandler = eventHandler;
    }

    @Override
    public void init(final Activity activity, final JSONObject jsonObject) {
        L.e(TAG, "Init YWCommon SDK.");
        // With no network, init stops after the toast and never calls onInitComplete.
        if (!NetUtils.isConnected(activity)) {
            ToastUtil.showLong(activity, "\u8bf7\u68c0\u67e5\u7f51\u7edc\uff01");
            return;
        }
        //init sdk
        L.init(activity);
        // Logging and the API config are set up here, before the first request that getServerTime
        // sends.
        ApiConfig.init(activity);

        // optString stores "" when the init JSON has no "gameId".
        YWCommonApplication.setGameId(jsonObject.optString("gameId"));

        //获取服务器时间
        getServerTime(activity, jsonObject);
    }

    /**
     * Runs channel pre-init. Success continues into doInitSDK, and failure ends init with
     * INIT_FAILED.
     */
    private void doInit(final Activity activity, final JSONObject jsonObject) {
        YWChannelProvider.getInstance(activity).initAhead(activity, new OnChannelInitAhead() {
            @Override
            public void onSuccess(String message) {
                doInitSDK(activity, jsonObject);
            }

            @Override
            public void onFailed(String message) {
                getEventHandler().onInitComplete(YWChannelProvider.INIT_FAILED, "channel init failed");
            }
        });
    }

    /**
     * The server time arrives as seconds, and both places get milliseconds: "60" becomes 60 × 1000
     * = 60000.
     */
    private void getServerTime(final Activity activity, final JSONObject jsonObject) {
        YWCommonSDKTask.getInstance().getServerTime(activity,new OnQueryServerTimeCallback() {
            @Override
            public void onSuccess(String serverTime){
                Utils.setServerTime(Long.valueOf(serverTime) * 1000L);
                YWCommonSDK.this.serverTime = Long.valueOf(serverTime) * 1000L;
                doInit(activity, jsonObject);
            }

            @Override
            public void onError(int code, String message) {
                // Init still goes on without a server time. Both the field here and Utils keep
                // whatever they held before.
                doInit(activity, jsonObject);
            }
        });
    }

    /**
     * Fetches game info with the original init JSON and applies it. On the success path this
     * method does not call onInitComplete itself.
     */
    private void doInitSDK(final Activity activity, final JSONObject jsonObject) {
        //开始初始化
        YWCommonSDKTask.getInstance().getGameInfo(activity, jsonObject, new OnCommonSDKInitCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                L.d(TAG, "getGameInfo() onSuccess.");
                if (null != response) {
                    JSONObject configJsonObject;
                    JSONObject messageJsonObject;
                    try {
                        // getJSONObject throws when "config" or "message" is missing. Control then
                        // goes to the catch, which reports INIT_FAILED with the exception text,
                        // and channel init is skipped.
                        configJsonObject = response.getJSONObject("config");
                        messageJsonObject = response.getJSONObject("message");
                        isOnline = (configJsonObject.optInt("online") != 0);
                        limitTime = configJsonObject.optLong("timeInterval");
                        announceMentContent = messageJsonObject.optString("content");
                        // Channel init runs with null parameters, after the online flag, interval
                        // and announcement have been set.
                        YWChannelProvider.getInstance(activity).init(activity, null);
                        
                        // optString returns "" when there is no "ad" key, so the ad SDK is not
                        // started.
                        String adParamStr = response.optString("ad");
                        L.d(TAG, "adParamStr:" + adParamStr);
                        if (!TextUtils.isEmpty(adParamStr)) {
                            //初始化广告SDK
                            YWAdvertisementProvider.getInstance().init(activity, adParamStr);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        eventHandler.onInitComplete(YWChannelProvider.INIT_FAILED, e.toString());
                    }
                } else {
                    getEventHandler().onInitComplete(YWChannelProvider.INIT_FAILED, "response is null");
                }
            }

            @Override
            public void onError(int code, String message) {
                L.e(TAG, "onError(), msg:" + message);
                // generateResultMsg builds the reported message from both the code and the text.
                eventHandler.onInitComplete(YWChannelProvider.INIT_FAILED, ChannelSDKUtils.generateResultMsg(code, message));
            }
        });
    }

    @Override
    public void login(Activity activity, JSONObject extInfo) {
        // This and the methods after it look up YWChannelProvider.getInstance(activity) on each
        // call instead of keeping a reference.
        YWChannelProvider.getInstance(activity).login(activity, extInfo);
    }

    @Override
    public void pay(Activity activity, JSONObject jsonObject) {
        YWChannelProvider.getInstance(activity).pay(activity, jsonObject);
    }

    @Override
    public void getYinYongBaoBalance(Activity activity, JSONObject payParams, OnGetBalanceCallback onGetBalanceCallback) {
        YWChannelProvider.getInstance(activity).getYinYongBaoBalance(activity, payParams, onGetBalanceCallback);
    }

    @Override
    public void getRealNameInfo(Activity activity, OnRealNameCallback onRealNameCallback) {
        YWChannelProvider.getInstance(activity).getRealNameInfo(activity, onRealNameCallback);
    }

    @Override
    public void showMenubar(Activity activity) {
        YWChannelProvider.getInstance(activity).showMenubar(activity);
    }

    @Override
    public void hideMenubar(Activity activity) {
        YWChannelProvider.getInstance(activity).hideMenubar(activity);
    }

    @Override
    public void logout(Activity activity, JSONObject jsonObject) {
        YWChannelProvider.getInstance(activity).logout(activity, jsonObject);
    }

    @Override
    public void exit(Activity activity, JSONObject extInfo) {
        YWChannelProvider.getInstance(activity).exit(activity, extInfo);
    }

    @Override
    public void setExtraData(Activity activity, final HashMap<String, Object> uploadUserInfoMap) {
        YWChannelProvider.getInstance(activity).setExtraData(activity, uploadUserInfoMap);
    }

    @Override
    public boolean hasLogout(Activity activity) {
        return YWChannelProvider.getInstance(activity).hasLogout(activity);
    }

    @Override
    public void onStart(Activity activity) {
        L.d(TAG, "onStart()");
        YWChannelProvider.getInstance(activity).onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        L.d(TAG, "onReStart()");
        YWChannelProvider.getInstance(activity).onRestart(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        L.d(TAG, "onNewIntent()");
        YWChannelProvider.getInstance(activity).onNewIntent(activity, intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        L.d(TAG, "onActivityResult()");
        YWChannelProvider.getInstance(activity).onActivityResult(activity, requestCode, resultCode, intent);
    }

    @Override
    public void onResume(Activity activity) {
        L.d(TAG, "onResume()");
        YWChannelProvider.getInstance(activity).onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        L.d(TAG, "onPause()");
        YWChannelProvider.getInstance(activity).onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        L.d(TAG, "onStop()");
        YWChannelProvider.getInstance(activity).onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        L.e(TAG, "onDestory()");
        YWChannelProvider.getInstance(activity).onDestroy(activity);
        // The handler is cleared only after the channel's onDestroy has been forwarded.
        eventHandler = null;
    }

    @Override
    public void share(Activity activity, int type, String dataString,
                      List<Uri> imageUrlList, List<Bitmap> bitmapList, OnShareCallback onShareCallback) {
        L.d(TAG, "share()");
        YWChannelProvider.getInstance(activity).share(activity, type, dataString, imageUrlList, bitmapList, onShareCallback);
    }

    @Override
    public void addWidget(Activity activity, boolean addBBS) {
        L.d(TAG, "addWidget()");
        YWChannelProvider.getInstance(activity).addWidget(activity, addBBS);
    }

    @Override
    public void removeWidget(Activity activity) {
        L.d(TAG, "removeWidget()");
        YWChannelProvider.getInstance(activity).removeWidget(activity);
    }

    @Override
    public void firebaseAnalyticsEvent(Activity activity, String eventName, JSONObject bundle) {
        YWChannelProvider.getInstance(activity).firebaseAnalyticsEvent(activity, eventName, bundle);
    }

    @Override
    public void adjustTrackEvent(Activity activity, JSONObject jsonObject) {
        YWChannelProvider.getInstance(activity).adjustTrackEvent(activity, jsonObject);
    }

    /**
     * Reads the id through ChannelSDKUtils, not through the channel provider.
     */
    public int getChannelId(Activity activity) {
        return ChannelSDKUtils.getChannelId(activity);
    }

    public int getSubChannelId(Activity activity) {
        return ChannelSDKUtils.getSubChannelId(activity);
    }

    /**
     * 渠道预初始化的回调接口
     */
    public interface OnChannelInitAhead {
        void onFailed(String message);

        void onSuccess(String message);
    }

    /**
     * The game implements this interface. This class calls only onInitComplete directly, and only
     * on failure.
     */
    public interface IYWEventHandler {
        /**
         * 渠道初始化的回调接口
         *
         * @param resultCode    错误码
         * @param resultMessage 错误信息
         */
        void onInitComplete(int resultCode, String resultMessage);

        /**
         * 渠道支付的回调接口
         *
         * @param resultCode 错误码
         * @param message    错误信息
         */
        void onPayComplete(int resultCode, String message);

        /**
         * 渠道登陆成功的回调接口
         *
         * @param resultCode 错误码
         * @param message    错误信息
         */
        void onLoginComplete(int resultCode, String message);

        /**
         * 渠道退出到登陆接口
         *
         */
        void onLogoutComplete(String message);

        /**
         * 渠道退出游戏的回调接口
         */
        void onExitComplete(String message);

        /**
         * 游戏分享接口
         */
        void onShareClick();

        /**
         * 游戏礼包接口
         */
        void onGiftClick(String channelUserId, final OnGiftCallBack callBack);

        /**
         * 游戏公告接口
         */
        void onAnnouncement();
    }

}

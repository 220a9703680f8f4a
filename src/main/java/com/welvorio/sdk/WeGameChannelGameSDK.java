/*
 * Connects the game's channel interfaces to the WGSDK client, and adds Firebase and Adjust
 * analytics. init builds one static wgsdk from the channel game config on the UI thread, and each
 * method that calls wgsdk returns early while it is still null. Login only starts the SDK sign-in
 * with RC_SIGN_IN. The result comes back through onActivityResult, which reports to the callback
 * that login stored and then registers a bind-account listener. Payment, role events, sharing,
 * widgets and click listeners each forward to wgsdk, while the lifecycle hooks only log.
 */
package com.welvorio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.billing.BeforePurchaseCallback;
import com.obmevio.android.billing.PurchaseEx;
import com.obmevio.android.event.EnterGameEvent;
import com.obmevio.android.event.EventCallback;
import com.obmevio.android.event.EventError;
import com.obmevio.android.event.LevelUpEvent;
import com.obmevio.android.event.SetRoleEvent;
import com.obmevio.android.home.bind.BindAccountListener;
import com.obmevio.android.home.bind.BindResultCallback;
import com.obmevio.android.home.gift.GiftClickListener;
import com.obmevio.android.home.gift.GiftResultCallback;
import com.yw.game.sdk.IYWChannel;
import com.yw.game.sdk.IYWRealName;
import com.yw.game.sdk.IYWSDKLifecycle;
import com.yw.game.sdk.IYWSDKObmeVio;
import com.yw.game.sdk.callback.OnBindTouristCallback;
import com.yw.game.sdk.callback.OnChannelExitCallback;
import com.yw.game.sdk.callback.OnChannelInitedCallback;
import com.yw.game.sdk.callback.OnChannelLoginCallback;
import com.yw.game.sdk.callback.OnChannelLogoutCallback;
import com.yw.game.sdk.callback.OnChannelPayCallback;
import com.yw.game.sdk.callback.OnGiftCallBack;
import com.yw.game.sdk.callback.OnRealNameCallback;
import com.yw.game.sdk.callback.OnShareCallback;
import com.yw.game.sdk.callback.OnWeGameClickCallback;
import com.yw.game.sdk.utils.ChannelSDKUtils;
import com.yw.game.sdk.utils.L;
import com.yw.game.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：WeGame 渠道
 */
public class WeGameChannelGameSDK implements IYWChannel, IYWSDKLifecycle, IYWSDKObmeVio, IYWRealName {
    private static final String TAG = "WeGameChannelGameSDK";

    /**
     * Static, so the instance built by init is shared by every object of this class. It stays null
     * until the UI-thread task in init has run, and every wgsdk-using method checks for that
     * first.
     */
    private static WGSDK wgsdk;
    /**
     * Stored by login and read later by onActivityResult and by the bind-account listener. Each
     * call to login replaces it, so only the latest caller hears the sign-in result.
     */
    private OnChannelLoginCallback mOnChannelLoginCallback;
    /**
     * Request code handed to wgsdk.login. onActivityResult ignores any result whose request code
     * differs from it.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Assigned at the end of init. firebaseAnalyticsEvent skips logging while it is still null.
     */
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Reads gameCode, gameSecret, googlePlayKey and default_web_client_id with optString, which
     * does not throw for a missing key. SDK setup is posted to the UI thread, so wgsdk can still
     * be null when init returns. The success callback fires only after that setup has run.
     */
    @Override
    public void init(final Activity activity, final OnChannelInitedCallback callback) {
        JSONObject gameInfo = ChannelSDKUtils.getChannelGameInfo(activity);
        final String gameCode = gameInfo.optString("gameCode");
        final String gameSecret = gameInfo.optString("gameSecret");
        final String googlePlayKey = gameInfo.optString("googlePlayKey");
        final String default_web_client_id = gameInfo.optString("default_web_client_id");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Debug mode comes from the "yw_debug_mode" meta-data flag and must be set before
                // WGSDK.init builds the instance.
                WGSDK.useDebugMode(Utils.getMetaBoolean(activity, "yw_debug_mode"));
                wgsdk = WGSDK.init(activity, gameCode, gameSecret, default_web_client_id, "",0 , googlePlayKey);
                wgsdk.useMultiRole();
                // Passes the Adjust device id from Adjust.getAdid to the SDK right after creation,
                // so later SDK calls carry it.
                wgsdk.setDeviceID(Adjust.getAdid());


                L.d(TAG, "init()");

                callback.onSuccess("init in success");
            }
        });
        // Runs at once on the calling thread, possibly before the posted SDK setup has run.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    /**
     * The callback is saved before the null checks, so onActivityResult can reach it later. The
     * LOGIN_BACKGROUND value from playerInfo goes to wgsdk.login together with RC_SIGN_IN. The
     * login result does not return here. The host activity must forward its activity result to
     * onActivityResult.
     */
    @Override
    public void login(Activity activity, JSONObject playerInfo, OnChannelLoginCallback callback) {
        L.d(TAG, "login()");
        mOnChannelLoginCallback = callback;
        if (wgsdk == null) {
            return;
        }

        if (playerInfo == null) {
            return;
        }


        wgsdk.login(playerInfo.optString("LOGIN_BACKGROUND"), RC_SIGN_IN);
    }

    /**
     * Reports "success" to the callback as soon as wgsdk.logout returns, without waiting on any
     * SDK result.
     */
    @Override
    public void logout(Activity activity, JSONObject playerInfo, OnChannelLogoutCallback callback) {
        L.d(TAG, "logout()");
        if (wgsdk == null) {
            return;
        }
        wgsdk.logout();
        callback.onComplete("success");


    }

    /**
     * Reads the order fields from productInfo and registers the purchase callbacks before starting
     * the flow, so this flow's results reach this call's callback. Missing fields are read by
     * optString and do not throw.
     */
    @Override
    public void pay(Activity activity, JSONObject productInfo, final OnChannelPayCallback callback) {
        L.d(TAG, "pay()");
        if (wgsdk == null) {
            L.e(TAG, " wgsdk is null");
            return;
        }


        String serverId = productInfo.optString("serverId");
        String roleId = productInfo.optString("roleId");//玩家角色id
        String roleName = productInfo.optString("roleName");//玩家角色name
        String productId = productInfo.optString("productId");//物品id
        String ywOrderId = productInfo.optString("cpOrderId");//游网订单id
        wgsdk.setBeforePurchaseCallback(new BeforePurchaseCallback() {
            @Override
            public void onPurchasesUpdated(int resultCode, List<PurchaseEx> purchasesEx) {
                L.d(TAG, "pay update.");

                // resultCode 1 means cancel and 0 means success; any other value is a failure. For
                // example, 3 leads to onFailed(generateResultMsg(3, "pay failed")).
                if (resultCode == 1) {//用户取消
                    L.d(TAG, "pay canceled.");
                    callback.onCanceled(ChannelSDKUtils.generateResultMsg(resultCode, "pay canceled"));
                } else if (resultCode == 0) {//交易成功
                    L.d(TAG, "pay success.");


                } else {
                    callback.onFailed(ChannelSDKUtils.generateResultMsg(resultCode, "pay failed"));
                    L.e(TAG, "pay failed.");
                }
            }

            @Override
            public void onConsumeFinished(int result, PurchaseEx purchase) {
                // A result of 0 hands the purchase's original JSON to onSuccess. Any other value
                // goes to onFailed with that result code.
                if (result == 0) {
                    String originalJson = purchase.getOriginalJson();
                    callback.onSuccess(originalJson);
                    L.d(TAG, "pay success.");
                } else {
                    callback.onFailed(ChannelSDKUtils.generateResultMsg(result, "pay failed"));
                    L.e(TAG, "pay failed.");
                }
                L.d(TAG, "pay finish.");
            }
        });
        // The cpOrderId read from productInfo is passed as the last argument, linking the store
        // purchase to the game's order.
        wgsdk.initialPurchaseFlowWithGameInfo(serverId, roleId, roleName, productId, ywOrderId);

    }

    /**
     * Uses the shared exit dialog from ChannelSDKUtils and does not need wgsdk. The callback
     * receives "exit" only when the dialog reports completion.
     */
    @Override
    public void exit(Activity activity, JSONObject playerExitInfo, final OnChannelExitCallback callback) {
        L.d(TAG, "exit()");
        ChannelSDKUtils.showExitDialog(activity, new ChannelSDKUtils.OnExitCallback() {
            @Override
            public void onComplete() {
                callback.onComplete("exit");
            }
        });
    }

    /**
     * The "type" entry picks the event: 0 enters the game, 1 and 4 set a role, 2 is a level-up,
     * and any other value reports nothing. Event errors are only logged and never reach the
     * caller.
     */
    @Override
    public void setExtraData(Activity activity, HashMap<String, String> extraData) {

        L.d(TAG, "setExtraData()");
        if (wgsdk == null) {
            L.e(TAG, " wgsdk is null");
            return;
        }
        // Integer.parseInt throws NumberFormatException when "type" is absent (null) or not
        // numeric, before any event is sent.
        int type = Integer.parseInt(extraData.get("type"));
        String roleId = extraData.get("roleid");
        String rolelevel = extraData.get("rolelevel");
        String rolename = extraData.get("rolename");
        String zoneid = extraData.get("zoneid");
        String channelUserId = extraData.get("channelUserid");
        String zonename = extraData.get("zonename");

        if (type == 1) {//创建角色
            // channelUserid is sent only with the set-role event, for both type 1 and type 4.
            wgsdk.logEvent(new SetRoleEvent(zoneid, rolename, channelUserId, roleId), new EventCallback() {
                @Override
                public void onEventResponse(EventError error) {
                    if (error != null) {
                        L.d(TAG, error.getMessage());
                    }
                }
            });
        }  else if (type == 0) {//进入游戏
            wgsdk.logEvent(new EnterGameEvent(zoneid, rolename, roleId), new EventCallback() {
                @Override
                public void onEventResponse(EventError error) {
                    if (error != null) {
                        Log.d(WGSDK.TAG, error.getMessage());
                    }
                }
            });
        } else if (type == 2) {//升级
            // The level-up event takes rolelevel where the enter-game event takes the role name.
            wgsdk.logEvent(new LevelUpEvent(zoneid, rolelevel, roleId), new EventCallback() {
                @Override
                public void onEventResponse(EventError error) {
                    if (error != null) {
                        Log.d(WGSDK.TAG, error.getMessage());
                    }
                }
            });
        } else if (type == 4) {//与创建角色同样上报

            wgsdk.logEvent(new SetRoleEvent(zoneid, rolename, channelUserId, roleId), new EventCallback() {
                @Override
                public void onEventResponse(EventError error) {
                    if (error != null) {
                        L.d(TAG, error.getMessage());
                    }
                }
            });
        }


    }

    /**
     * onStart, onResume, onPause, onStop and onRestart only log and make no wgsdk call.
     */
    @Override
    public void onStart(Activity activity) {
        L.d(TAG, "onStart()");
    }

    @Override
    public void onResume(Activity activity) {
        L.d(TAG, "onResume()");
    }

    @Override
    public void onPause(Activity activity) {
        L.d(TAG, "onPause()");
    }

    @Override
    public void onStop(Activity activity) {
        L.d(TAG, "onStop()");
    }

    @Override
    public void onRestart(Activity activity) {
        L.d(TAG, "onRestart()");
    }

    /**
     * Handles only RC_SIGN_IN results that have RESULT_OK and a stored login callback. Any other
     * result is ignored without a callback. The SDK's ApiResponse is read from the "response"
     * extra.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        L.d(TAG, "onActivityResult");
        if (wgsdk == null) {
            L.e(TAG, " wgsdk is null");
            return;
        }
        if (requestCode == RC_SIGN_IN) {
            if (resultCode == Activity.RESULT_OK && mOnChannelLoginCallback != null) {
                ApiResponse response = data.getParcelableExtra("response");

                // A "POLICY_CANCEL" message returns at once. Neither login callback is called, and
                // the bind listener is not registered.
                if ("POLICY_CANCEL".equals(response.getMessage())) {
                    return;
                }
                String uid = response.getData().getPlatformUid();
                String type = response.getData().getType();
                String token = response.getData().getAccessToken();
                String refreshToken = response.getData().getRefreshToken();
                boolean existThisGame = response.getData().isPlayedGame();
                boolean firstLogin = response.getData().isFirstLogin();

                // A non-empty access token counts as a login success. An empty or null token goes
                // to onFailed, and the bind listener is still registered afterwards.
                if (!TextUtils.isEmpty(token)) {
                    // The JSON sent to the game holds accessToken, existThisGame, uid,
                    // refreshToken, type, firstLogin and a fixed platType of 2. A JSONException
                    // only prints a stack trace, and whatever was put so far is still sent.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("accessToken", token);
                        object.put("existThisGame", existThisGame);
                        object.put("uid", uid);
                        object.put("refreshToken", refreshToken);
                        object.put("type", type);
                        object.put("firstLogin", firstLogin);
                        object.put("platType", 2);  // 平台类型

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //用户第一次登陆，adjust 事件上报
                    if (firstLogin) {
                        // Tracks the fixed Adjust event token for a login marked as first login,
                        // before the success callback runs.
                        Adjust.trackEvent(new AdjustEvent("9448mp"));
                    }
                    mOnChannelLoginCallback.onSuccess(object.toString());
                } else {
                    L.e(TAG, "login failed.");
                    mOnChannelLoginCallback.onFailed("login failed.");
                }

                // Registered each time a sign-in result gets past the POLICY_CANCEL check, whether
                // the login succeeded or failed. It refers to the stored login callback as it is
                // when the bind happens.
                wgsdk.setBindAccountListener(new BindAccountListener() {//监听游客绑定之后的信息
                    @Override
                    public void onBindAccount(String uid, String refreshToken, String googleToken, BindResultCallback callback) {
                        // Only login callbacks that also implement OnBindTouristCallback receive
                        // the bound uid, refresh token and Google token.
                        if (mOnChannelLoginCallback instanceof OnBindTouristCallback){
                            ((OnBindTouristCallback) mOnChannelLoginCallback).onBindSuccess(uid,refreshToken,googleToken);

                        }
                        // new Handler() uses the Looper of the thread running the listener. After
                        // 1000 ms it reports a bind result of true in every case.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callback.setBindResult(true);
                            }
                        }, 1000);
                    }

                });
            }
        }

    }

    /**
     * onNewIntent and onDestroy only log.
     */
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        L.d(TAG, "onNewIntent()");
    }

    @Override
    public void onDestroy(Activity activity) {
        L.d(TAG, "onDestroy()");
    }

    /**
     * Registers both a share-click listener and a gift-click listener on wgsdk. With a null
     * weGameClickCallback, both clicks are ignored and the SDK's gift callback is never answered.
     */
    @Override
    public void setClickListener(final OnWeGameClickCallback weGameClickCallback) {
        L.d(TAG, "setClickListener()");
        if (wgsdk == null) {
            L.e(TAG, " wgsdk is null");
            return;
        }
        //分享点击监听
        wgsdk.setShareClickListener(new WGSDK.OnClickListener() {
            @Override
            public void onClick() {//分享按钮点击监听
                Log.d(WGSDK.TAG, "Click share button");
                if (weGameClickCallback != null) {
                    weGameClickCallback.onShareClick();
                }
            }
        });
        //礼物点击监听

        wgsdk.setGiftClickListener(new GiftClickListener() {
            @Override
            public void onSendClick(final GiftResultCallback callback) {//礼物赠送监听
                if (weGameClickCallback != null) {

                    // The gift code from the SDK is passed to the game along with an
                    // OnGiftCallBack. The game's rule check answers through setGiftResult.
                    String currentGiftID = callback.getGiftCode();
                    weGameClickCallback.onGiftClick(currentGiftID, new OnGiftCallBack() {
                        @Override
                        public void setGiftResult(String resultJson) {//礼物规则判断结果回传
                            // Forwards resultJson to the SDK 1000 ms later on the Looper of the
                            // thread that calls setGiftResult. new Handler() needs that thread to
                            // have a Looper.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    callback.setResult(resultJson);
                                }
                            }, 1000);
                            Log.d(WGSDK.TAG, "Click gift button");
                        }
                    });
                }
            }
        });
    }

    /**
     * shareType 1 shares a link and 2 shares media. Any other value does nothing and never calls
     * the callback.
     */
    @Override
    public void share(Activity activity, int shareType, String url, final OnShareCallback callback, List<Uri> videoFileUri, List<Bitmap> bitmaps) {
        L.d(TAG, "share()");
        if (wgsdk == null) {
            L.e(TAG, " wgsdk is null");
            return;
        }


        if (shareType == 1) {//分享链接
            shareUrl(url, callback);
        } else if (shareType == 2) {//分享图片和视频
            // With both lists non-empty, mixed media is shared. With only images, more than one
            // goes to shareImageAndVideo and one goes to shareImages. Videos alone follow the same
            // rule with shareVideo. With neither, the call fails. For example, 3 bitmaps and no
            // videos go to shareImageAndVideo, which adds only the photos.
            if (bitmaps != null && bitmaps.size() > 0 && videoFileUri != null && videoFileUri.size() > 0) {//当同时含有视频和图片的时候
                shareImageAndVideo(callback, videoFileUri, bitmaps);
            } else if (bitmaps != null && bitmaps.size() > 0 && (videoFileUri == null || videoFileUri.size()<=0)) {//当只有图片时且视频为空
                if (bitmaps.size()>1){
                    shareImageAndVideo(callback, videoFileUri, bitmaps);
                }else {

                    shareImages(callback, bitmaps);
                }
            } else if (videoFileUri != null && videoFileUri.size() > 0 && (bitmaps == null || bitmaps.size() <= 0)) {//当只有视频时且图片为空
                //大于一个视频
                if (videoFileUri.size()>1){
                    shareImageAndVideo(callback, videoFileUri,bitmaps);

                }else{//小于等于一个
                    shareVideo(callback, videoFileUri);
                }

            } else {//当两者都位空的时候
                L.e(TAG, "share error videoFileUri or images  can't null");
                callback.onFailed("share error videoFileUri or images can't null");
            }
        }
    }

    /**
     * 分享链接
     *
     * @param callback
     */
    private void shareUrl(String url, final OnShareCallback callback) {
        // The url argument is shared as the link's content URL.
        ShareLinkContent shareContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build();

        // Success and cancel reach the caller as fixed strings. On error, the exception message is
        // logged and passed on.
        wgsdk.share(shareContent, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                L.d(TAG, "onSuccess");
                callback.onSuccess("onSuccess ");
            }

            @Override
            public void onCancel() {
                L.d(TAG, "onCancel");
                callback.onCanceled("onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                L.e(TAG, error.getMessage());
                callback.onFailed(error.getMessage());
            }
        });
    }

    /**
     * 分享单张图片
     *
     * @param callback
     * @param bitmaps
     */
    private void shareImages(final OnShareCallback callback, List<Bitmap> bitmaps) {
            // share() routes only one-element lists here, so only bitmaps.get(0) is shared. A list
            // of more than 6 is rejected through onFailed before any share.
            if (bitmaps != null && bitmaps.size() > 0) {
                if (bitmaps.size()>6){
                    L.e(TAG, "share error videoFileUri or images  size can't max 6");
                    callback.onFailed("share error videoFileUri or images  size can't max 6");
                    return;
                }
                SharePhoto.Builder photoBuilder = new SharePhoto.Builder();
                Bitmap image = bitmaps.get(0);
                //添加图片
                photoBuilder.setBitmap(image);

                SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
                        .addPhoto(photoBuilder.build())
                        .build();

                wgsdk.share(sharePhotoContent, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        L.d(TAG, "onSuccess");
                        callback.onSuccess("onSuccess ");
                    }

                    @Override
                    public void onCancel() {
                        L.d(TAG, "onCancel");
                        callback.onCanceled("onCancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        L.e(TAG, error.getMessage());
                        callback.onFailed(error.getMessage());
                    }
                });

            } else {
                L.e(TAG, "share error images  can't null");
                callback.onFailed("share error images  can't null");
            }


    }

    /**
     * 分享单个视频
     * @param callback
     * @param videoFileUri
     */
    private void shareVideo(final OnShareCallback callback, List<Uri> videoFileUri) {

        // Like shareImages, it rejects more than 6 entries, shares only the first Uri, and passes
        // it as the video's local URL.
        if (videoFileUri != null && videoFileUri.size() > 0) {
            if (videoFileUri.size()>6){
                L.e(TAG, "share error videoFileUri or images  size can't max 6");
                callback.onFailed("share error videoFileUri or images  size can't max 6");
                return;
            }
            ShareVideo video = new ShareVideo.Builder()
                    .setLocalUrl(videoFileUri.get(0))
                    .build();
            ShareVideoContent videoContent = new ShareVideoContent.Builder()
                    .setVideo(video)
                    .build();
            wgsdk.share(videoContent, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    L.d(TAG, "onSuccess");
                    callback.onSuccess("onSuccess ");
                }

                @Override
                public void onCancel() {
                    L.d(TAG, "onCancel");
                    callback.onCanceled("onCancel");
                }

                @Override
                public void onError(FacebookException error) {
                    L.e(TAG, error.getMessage());
                    callback.onFailed(error.getMessage());
                }
            });
        } else {
            L.e(TAG, "share error videoFileUri  can't null");
            callback.onFailed("share error videoFileUri  can't null");
        }


    }

    /**
     * 分享视频 分享图片    图片或者视频至少有一个
     *
     * @param callback
     * @param videos
     * @param bitmaps
     */
    private void shareImageAndVideo(final OnShareCallback callback, List<Uri> videos, List<Bitmap> bitmaps) {

        // Needs at least one non-empty list. All photos are added before any video, each in list
        // order. For example, 2 bitmaps and 1 Uri give three media items with the photos first.
        if ((bitmaps != null && bitmaps.size() > 0) || (videos != null && videos.size() > 0)) {
            //创建一个 ShareMediaContent
            ShareMediaContent.Builder builder = new ShareMediaContent.Builder();

            //添加图片
            if (bitmaps != null && bitmaps.size() > 0) {
                for (Bitmap bitmap : bitmaps) {
                    builder.addMedium(new SharePhoto.Builder().setBitmap(bitmap).build());
                }
            }

            //添加视频
            if (videos != null && videos.size() > 0) {
                for (Uri uri : videos) {
                    builder.addMedium(new ShareVideo.Builder().setLocalUrl(uri).build());
                }
            }
            ShareMediaContent content = builder.build();

            // Success, cancel and error are logged and handed to the caller's callback.
            wgsdk.share(content, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.d(WGSDK.TAG, "onSuccess");
                    callback.onSuccess("onSuccess ");
                }

                @Override
                public void onCancel() {
                    Log.d(WGSDK.TAG, "onCancel");
                    callback.onCanceled("onCancel");
                }

                @Override
                public void onError(FacebookException error) {
                    // This branch logs with WGSDK.TAG and the throwable, while the other share
                    // methods log under this class's TAG.
                    Log.e(WGSDK.TAG, "onError", error);
                    callback.onFailed(error.getMessage());
                }
            });


        } else {
            L.e(TAG, "share error videoFileUri or images  can't null");
            callback.onFailed("share error videoFileUri or images can't null");
        }


    }

    /**
     * setHalfEnable(addBBS) is applied before the widget is added, so the new widget picks up that
     * setting. The placement arguments are fixed values.
     */
    @Override
    public void addWidget(boolean addBBS) {
        if (wgsdk == null) {
            L.e(TAG, " wgsdk is null");
            return;
        }

        wgsdk.setHalfEnable(addBBS);

        wgsdk.addWidget(15, "left_center", "bottom");


    }

    @Override
    public void removeWidget() {
        if (wgsdk == null) {
            L.e(TAG, " wgsdk is null");
            return;
        }
        // Removes the widget through wgsdk. Like addWidget, it does nothing before init has built
        // the instance.
        wgsdk.removeWidget();

    }

    /**
     * The bundle is built even before init has set mFirebaseAnalytics, and is then dropped without
     * logging. A JSON key equal to FirebaseAnalytics.Param.ITEM_NAME replaces the event name in
     * that entry, because the entries are put afterwards.
     */
    @Override
    public void firebaseAnalyticsEvent(String eventName, JSONObject firebaseEventPara) {

        Bundle bundle = new Bundle();
        // The event name is sent as the event name and as the ITEM_NAME parameter, with each
        // entry of firebaseEventPara as a string parameter.
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,eventName);
        Iterator<String> keys = firebaseEventPara.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns each non-string value, such as a number or boolean, into its string
            // form.
            bundle.putString(key, firebaseEventPara.optString(key));
        }
        if (mFirebaseAnalytics != null){
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }

    }

    /**
     * A non-zero revenue, including a negative one, becomes a revenue event. An empty or missing
     * currency falls back to "TWD". For example, revenue 30 with no currency calls setRevenue(30,
     * "TWD"). A revenue of 0 sends a plain event with only the token.
     */
    @Override
    public void adjustTrackEvent(JSONObject adjustEventPara) {
        String adjustEventToken = adjustEventPara.optString("adjustEventToken");
        // A missing or non-numeric revenue is read as 0.
        double revenue = adjustEventPara.optDouble("adjustEventRevenue", 0);
        String currency = adjustEventPara.optString("adjustEventCurrency");
        if (revenue != 0) {
            AdjustEvent event = new AdjustEvent(adjustEventToken);
            if (TextUtils.isEmpty(currency)){
                event.setRevenue(revenue, "TWD");
            }else{
                event.setRevenue(revenue, currency);
            }
            Adjust.trackEvent(event);
        } else {
            Adjust.trackEvent(new AdjustEvent(adjustEventToken));
        }
    }

    @Override
    public void getRealNameInfo(Activity activity, OnRealNameCallback callback) {


    }

    /**
     * Returns true for every activity, without checking the SDK state.
     */
    @Override
    public boolean isSupportAntiAddiction(Activity activity) {
        return true;
    }
}

/*
 * Connects the game's delivery layer to the YWCommonSDK platform for login, payment, logout, exit,
 * sharing, gift codes, role-data reporting, analytics and in-app review. init() installs one event
 * handler and then starts the SDK. The handler's callbacks turn SDK results into the inherited
 * *_finished calls, which are posted to the GL thread; toasts, dialogs and several SDK calls are
 * posted to the UI thread. login() stores the channel ids that onLoginComplete later copies into
 * the session, so it has to run before a login result arrives. The activity lifecycle methods
 * forward to the SDK, and a gift-code callback is held from onGiftClick until onGiftCodeComplite.
 */
package cc.dorleno.jsfb.delivery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cc.dorleno.jsfb.Wow;
import cc.dorleno.jsfb.WowRechargeBalance;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.ixlefen.commonsdk.YWCommonSDK;
import com.ixlefen.commonsdk.api.YWChannelProvider;
import com.yw.game.sdk.callback.OnGiftCallBack;
import com.yw.game.sdk.callback.OnShareCallback;
import com.yw.game.sdk.utils.ChannelSDKUtils;
import com.yw.game.sdk.utils.DeviceUtil;
import com.yw.game.sdk.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class QDeliveryIxleFen extends QDelivery {
    private final static String TAG = "DldlWowActivity";

    WowRechargeBalance myDialog;

    /**
     * Filled by login() from ChannelSDKUtils and read on LOGIN_SUCCESS, where it becomes the
     * channel id string; it stays 0 if a login result arrives before login() has run.
     */
    public int ywChannelId = 0;
    public int ywSubChannelId =0;

    /**
     * Holds the callback from the latest onGiftClick so that onGiftCodeComplite can return the
     * game's answer. It is null until the first gift click, and each later click replaces it.
     */
    private OnGiftCallBack giftCallBack = null;

    public QDeliveryIxleFen() {
        _deliveryName = "ywmb";
    }

    /**
     * Starts the SDK with a game id; the outcome is delivered to onInitComplete of the handler
     * that init() installed. A JSONException while building params is only printed, and init is
     * then skipped.
     */
    private void initSdk() {
        try {
            JSONObject params = new JSONObject();
            params.put("gameId", "YOUR_GAME_ID");
            // The result comes back through onInitComplete. On INIT_FAILED the retry dialog calls
            // this method again, so initialization can repeat until it succeeds.
            YWCommonSDK.getInstance().init(Wow.instance(), params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init() {
        // The handler is installed before initSdk() at the end of this method, so the init result
        // has a receiver; every platform result below arrives through it.
        YWCommonSDK.getInstance().setEventHandler(new YWCommonSDK.IYWEventHandler() {

            @Override
            public void onInitComplete(int code, final String result) {
                switch (code) {
                    case YWChannelProvider.INIT_SUCCESS://初始化成功
                        Log.d(TAG, "INIT_SUCCESS");
                        // On success the device id and whether the platform offers a logout button
                        // are stored in the inherited fields before init_finished tells the game
                        // that setup is done.
                        _deviceUUID = DeviceUtil.getDeviceId(Wow.instance());
                        _hasLogoutBtn = YWCommonSDK.getInstance().hasLogout(Wow.instance());
                        // init_finished is posted to the GL thread so the engine side is notified
                        // on its own thread rather than on the SDK callback thread.
                        Wow.instance().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                init_finished();
                            }
                        });
                        break;
                    case YWChannelProvider.INIT_FAILED://初始化失败
                        Wow.instance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "INIT_fail" + result);
                                //如果初始化失败了重新走一遍流程
                                final AlertDialog dialog = new AlertDialog.Builder(Wow.instance(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("提示").setMessage("平台驗證失敗，建議確認網路情況後，再次嘗試。").setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //初始化失败时重新调用初始化
                                        initSdk();
                                    }
                                }).create();
                                // The dialog is shown only while the activity is not finishing,
                                // because showing a dialog on a finishing activity can fail.
                                if (!Wow.instance().isFinishing()) {
                                    dialog.show();
                                }
                            }
                        });
                        break;
                }
            }

            @Override
            public void onAnnouncement() {
                Log.d(TAG, "onAnnouncement()");
            }

            @Override
            public void onLoginComplete(int code, final String resultJson) {
                switch (code) {
                    case YWChannelProvider.LOGIN_SUCCESS://登录成功
                        Log.e(TAG, "cocos  debug:openId:, resultJson:" + resultJson);
                        // An empty or null result on success ends the case without calling
                        // login_finished, so the game sees no login.
                        if (TextUtils.isEmpty(resultJson)) {
                            break;//结果为空时直接结束。
                        }
                        try {
                            JSONObject object = new JSONObject(resultJson);
                            // optString returns an empty string when "openId" is missing, so the
                            // session id is then empty rather than null.
                            String openId = object.optString("openId");
                            setSessionID(openId);
                            setSubChannelID(String.valueOf(ywSubChannelId));
                            setChannelID(String.valueOf(ywChannelId));
                            // The session and channel ids are set before login_finished is posted,
                            // so the engine reads the new values when it handles the login.
                            Wow.instance().runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    login_finished();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case YWChannelProvider.LOGIN_FAILED://登录失败
                        try {
                            // A failure result that is not JSON is only printed and no toast
                            // appears; otherwise the platform's "resultDesc" text is shown as a
                            // long toast.
                            JSONObject object = new JSONObject(resultJson);

                            Log.e(TAG, "cocos  debug:openId:, resultJson:" + object.toString());

                            final String msg = object.optString("resultDesc");
                            Wow.instance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showLong(Wow.instance(), msg);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case YWChannelProvider.LOGIN_CANCEL://登录取消
                        Wow.instance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showLong(Wow.instance(), "登入取消");
                            }
                        });
                        break;
                }
            }


            // Pay results are only shown as toasts; no method here reports the outcome back to the
            // game.
            @Override
            public void onPayComplete(int code, String result) {
                switch (code) {
                    case YWChannelProvider.PAY_SUCCESS://支付成功
                        Wow.instance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showLong(Wow.instance(), "儲值成功");
                            }
                        });
                        break;
                    case YWChannelProvider.PAY_FAILED://支付失败
                        Wow.instance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showLong(Wow.instance(), "儲值失敗");
                            }
                        });
                        break;
                    case YWChannelProvider.PAY_CANCEL://支付取消
                        Wow.instance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showLong(Wow.instance(), "儲值取消");
                            }
                        });
                        break;

                }
            }

            @Override
            public void onLogoutComplete(String result) {
                System.out.println("onLogoutComplete!!!!");
                Log.d(TAG, "onLogoutComplete(), result:" + result);
                // logout_finished runs on the GL thread, and the override below adds a second GL
                // post for the native logout code.
                Wow.instance().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        logout_finished();
                    }
                });
            }

            @Override
            public void onExitComplete(String result) {
                // Closing the activity here is the second half of terminate(): the SDK exit screen
                // calls back here, and onActivityDestroy then ends the process.
                Wow.instance().finish();
            }

            @Override
            public void onGiftClick(String result, OnGiftCallBack call) {
                Log.d(TAG, "onGiftClick(), result:" + result);
                // The callback is stored before the gift result goes to the game, so a reply
                // through onGiftCodeComplite can find it.
                giftCallBack = call;
                Wow.instance().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        onReceivedGiftCode(result, QDeliveryCode.SDK_ERRORS_CODE_GIFT_CODE);
                    }
                });
            }

            @Override
            public void onShareClick() {

            }

        });
        // Called last, after the handler is in place, so that the first SDK callback has somewhere
        // to go.
        initSdk();
    }


    @Override
    public void login() {
        // The channel ids are read before the login screen opens, because onLoginComplete copies
        // them into the session.
        ywChannelId = ChannelSDKUtils.getChannelId(Wow.instance());
        ywSubChannelId =ChannelSDKUtils.getSubChannelId(Wow.instance());

        Wow.instance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The login screen background is passed to the SDK by file name; if the put
                    // fails the SDK is still called, with an empty object.
                    jsonObject.put("LOGIN_BACKGROUND", "login_bj.jpg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                YWCommonSDK.getInstance().login(Wow.instance(), jsonObject);
            }
        });
    }

    @Override
    public void logout() {
        //退出登录
        // 调用SDK的登出API，结果于「onLogoutComplete」回調。
        Wow.instance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The result arrives at onLogoutComplete, which then runs logout_finished.
                YWCommonSDK.getInstance().logout(Wow.instance(), null);
                System.out.println("logout!!!!");
            }
        });
    }


    @Override
    public void logout_finished() {
        // After the base handling, ERROR_CODE_LOGOUT_SUCCESS is sent to native code with value 1.
        // It is posted to the GL thread again, so it runs after the current GL task, even when
        // this method is already on that thread.
        super.logout_finished();
        Wow.instance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                QDeliveryHelper.nativeReceiveErrorCode(QDeliveryCode.ERROR_CODE_LOGOUT_SUCCESS, 1);
            }
        });
    }


    @Override
    public void onPay(String paramsJson) {
        onToPay(paramsJson);
    }

    /**
     * Reads the game's order JSON and maps it to the SDK's pay fields. getString throws
     * JSONException for any missing key, so a single absent field stops the order before pay is
     * called and the error is only printed.
     */
    public void onToPay(String _params) {
        try {
            JSONObject jsonObject = new JSONObject(_params);
            String productId = jsonObject.getString("productId");
            String serverId = jsonObject.getString("serverId");
            String userId = jsonObject.getString("userId");
            JSONObject object = new JSONObject();
            String price = jsonObject.getString("price");
            String productName = jsonObject.getString("productName");
            String productDesc = jsonObject.getString("productDesc");
            String roleName = jsonObject.getString("roleName");
            String userLevel = jsonObject.getString("userLevel");
            String serverName = jsonObject.getString("serverName");
            String roleBalance = jsonObject.getString("roleBalance");
            String roleVip = jsonObject.getString("roleVip");
            String partyName = jsonObject.getString("partyName");
            String cpOrderId = jsonObject.getString("cpOrderId");


            // price may have a decimal part, for example "30" becomes 3000 and "29.99" becomes
            // 2999. Any price above 21474836 overflows int.
            int curPrice = (int) Math.round(Double.parseDouble(price) * 100);
            try {
                // The amount is in hundredths of the price unit; a price of "0.5" becomes 50.
                object.put("amount", curPrice);
                object.put("productName", productName);
                object.put("productId", productId);
                object.put("productDesc", productDesc);
                object.put("roleId", userId);
                object.put("roleName", roleName);
                object.put("level", userLevel);
                // cpOrderId is sent both as "extend" and as "cpOrderId", so the same order id
                // reaches the platform under both keys.
                object.put("extend", cpOrderId);
                object.put("cpOrderId", cpOrderId);
                object.put("serverId", serverId);
                object.put("serverName", serverName);
                // The exchange rate is fixed at 10 and the currency name is fixed; neither comes
                // from the game's JSON. The game's userId is sent as roleId.
                object.put("rate", 10);
                object.put("gameMoneyName", "鑽石");
                object.put("balance", roleBalance);
                object.put("roleVip", roleVip);
                object.put("partyName", partyName);
                object.put("yybIsPay", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.e(TAG, "pay params:" + object.toString());
            // pay is called on the calling thread and is not posted to the UI thread. Its result
            // comes back through onPayComplete.
            YWCommonSDK.getInstance().pay(Wow.instance(), object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEventWithGameDataForJson(String eventType, String gameInfo) {
        try {
            JSONObject object = new JSONObject(gameInfo);
            final HashMap params = new HashMap();
            params.put("isNewPlayer", object.getString("isNewPlayer"));
            params.put("channelUserid", object.getString("channelUserid"));
            params.put("zoneid", object.getString("serverId"));
            params.put("zonename", object.getString("serverName"));
            params.put("roleid", object.getString("userId"));

            String nickName = object.getString("nickName");
            // getString never returns null, so only an empty nickName is replaced by the fixed
            // default role name.
            params.put("rolename", nickName == null || nickName.equals("") ? "新魂師戰隊" : nickName);
            params.put("rolelevel", object.getString("level"));
            params.put("vip", object.getString("vip"));
            params.put("roleCTime", object.getString("createAt"));
            params.put("professionid", object.getString("professionid"));
            params.put("profession", object.getString("profession"));
            params.put("gender", object.getString("gender"));
            params.put("power", object.getString("power"));
            // roleLevelMTime is always sent as an empty string and is not read from gameInfo.
            params.put("roleLevelMTime", "");
            params.put("balance", object.getString("balance"));
            params.put("partyid", object.getString("partyid"));
            params.put("partyname", object.getString("partyname"));
            params.put("partyroleid", object.getString("partyroleid"));
            params.put("partyrolename", object.getString("partyrolename"));
            params.put("friendlist", object.getString("friendlist"));

            // Event mapping: 6 sends type 0 and then type 4, 7 sends type 1, 9 sends type 2, 10
            // sends type 3, and 13 sends type 4. For example, eventType "9" puts type "2" and
            // calls setExtraData once.
            switch (Integer.parseInt(eventType)) {
                case 6:
                    Wow.instance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // For event 6 the widget is added first, and then the same map is sent
                            // twice: "type" is rewritten from "0" to "4" between the two calls.
                            YWCommonSDK.getInstance().addWidget(Wow.instance(), true);
                            params.put("type", String.valueOf(0));
                            YWCommonSDK.getInstance().setExtraData(Wow.instance(), params);
                            params.put("type", String.valueOf(4));
                            YWCommonSDK.getInstance().setExtraData(Wow.instance(), params);
                        }
                    });
                    break;
                case 7:
                    // Here "type" is set before posting, and the map is final, so the posted
                    // runnable sends the value set at this point.
                    params.put("type", String.valueOf(1));
                    Wow.instance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            YWCommonSDK.getInstance().setExtraData(Wow.instance(), params);
                        }
                    });

                    break;
                case 9:
                    params.put("type", String.valueOf(2));
                    Wow.instance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            YWCommonSDK.getInstance().setExtraData(Wow.instance(), params);
                        }
                    });

                    break;
                case 10:
                    params.put("type", String.valueOf(3));
                    Wow.instance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            YWCommonSDK.getInstance().setExtraData(Wow.instance(), params);
                        }
                    });
                    break;
                case 13:
                    params.put("type", String.valueOf(4));
                    Wow.instance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            YWCommonSDK.getInstance().setExtraData(Wow.instance(), params);
                        }
                    });
                    break;
                // Any other event number sends nothing to the SDK.
                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void shareUrl(final String url) {
        Wow.instance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Share kind 1 carries the URL and no bitmaps. Success reports 1, and both failure
                // and cancel report 0 with "failed", so the game cannot tell a cancel from a
                // failure.
                YWCommonSDK.getInstance().share(Wow.instance(), 1, url, null, null, new OnShareCallback() {

                    @Override
                    public void onSuccess(String arg0) {
                        shareUrl_finished(1, "success");
                    }

                    @Override
                    public void onFailed(String arg0) {
                        shareUrl_finished(0, "failed");
                    }

                    @Override
                    public void onCanceled(String arg0) {
                        shareUrl_finished(0, "failed");
                    }
                });
            }
        });
    }

    /**
     * Package name checked by shareImage before it shares; the share is refused when this app is
     * not installed.
     */
    private String facebookPkgName = "com.facebook.katana";

    @Override
    public void shareMedia() {
        Wow.instance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Share kind 2 with no URL and no bitmaps; the results map to shareMedia_finish
                // the same way shareUrl maps them.
                YWCommonSDK.getInstance().share(Wow.instance(), 2, null, null, null, new OnShareCallback() {

                    @Override
                    public void onSuccess(String arg0) {
                        shareMedia_finish(1, "success");
                    }

                    @Override
                    public void onFailed(String arg0) {
                        shareMedia_finish(0, "failed");
                    }

                    @Override
                    public void onCanceled(String arg0) {
                        shareMedia_finish(0, "failed");
                    }
                });
            }
        });
    }

    @Override
    public void shareImage(final String picName) {
        Wow.instance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The picture is read from the engine's writable directory by file name, so the
                // game has to write it there before calling this method.
                String picPath = Cocos2dxHelper.getCocos2dxWritablePath() + "/" + picName;
                System.out.println(picPath);
                File file = new File(picPath);
                Bitmap bitmap = null;
                // The file is only decoded when it exists; otherwise bitmap stays null, and so
                // does it when decoding fails.
                if (file.exists()) {
                    bitmap = BitmapFactory.decodeFile(picPath);
                }
                // The image is shared only when the package named by facebookPkgName is installed
                // and the file decoded. Otherwise the game gets the failure result.
                if (!checkApkExist(Wow.instance(), facebookPkgName)) {
                    System.out.println("facebook 找不到");
                    shareImage_finish(0, "failed");
                } else {
                    ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
                    if (bitmap != null) {
                        bitmaps.add(bitmap);
                    }
                    // An empty list means no usable image, and the game gets 0 with "failed"
                    // without the SDK being called.
                    if (bitmaps.size() != 0) {
                        YWCommonSDK.getInstance().share(Wow.instance(), 2, null, null, bitmaps, new OnShareCallback() {

                            @Override
                            public void onSuccess(String arg0) {
                                System.out.println("shareImage_finish,,,,,success");
                                shareImage_finish(1, "success");
                            }

                            @Override
                            public void onFailed(String arg0) {
                                System.out.println("shareImage_finish,,,,,failed");
                                shareImage_finish(0, "failed");
                            }

                            @Override
                            public void onCanceled(String arg0) {
                                System.out.println("shareImage_finish,,,,,onCanceled");
                                shareImage_finish(0, "failed");
                            }
                        });

                    } else {
                        shareImage_finish(0, "failed");
                    }
                }
            }
        });
    }

    @Override
    public void onGiftCodeComplite(final String params) {
        Log.e(TAG, "onGiftCodeComplite params:" + params);
        // Without a prior onGiftClick there is no callback, and the game's answer is dropped after
        // being logged.
        if (giftCallBack != null) {
            Wow.instance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    giftCallBack.setGiftResult(params);
                }
            });
        }
    }


    @Override
    public void reportAdjustData(String adjustEventToken, String firebaseEventName, String adjustEventRevenue) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("adjustEventToken", adjustEventToken);
            obj.put("adjustEventRevenue", adjustEventRevenue);
            // The currency is fixed as TWD for every revenue event, whatever adjustEventRevenue
            // holds.
            obj.put("adjustEventCurrency", "TWD");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        YWCommonSDK.getInstance().adjustTrackEvent(Wow.instance(), obj);
        // The Adjust event is sent even if building obj failed part way, and the Firebase event
        // always carries an empty parameter object.
        YWCommonSDK.getInstance().firebaseAnalyticsEvent(Wow.instance(), firebaseEventName, new JSONObject());
    }

    @Override
    public void setAppGrade() {
        // Uses the Play in-app review flow: it first requests a ReviewInfo and then launches the
        // flow with it.
        final ReviewManager manager = ReviewManagerFactory.create(Wow.instance());
        Task<ReviewInfo> request = manager.requestReviewFlow();

        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                // If the request fails nothing is shown and nothing is reported, and the empty
                // listener below means the game is not told when the flow ends.
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();

                    Task<Void> flow =
                            manager.launchReviewFlow(Wow.instance(), reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Returns true when the package manager knows pkgName and false for a null or empty name or an
     * unknown package; each outcome is printed and logged.
     */
    public boolean checkApkExist(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName))
            return false;
        try {
            // GET_UNINSTALLED_PACKAGES also matches apps that were uninstalled but kept their
            // data, so this check can return true for them.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkgName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            System.out.println("App存在");
            Log.e(TAG, info.toString());
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println("App不存在");
            Log.e(TAG, e.toString());
            return false;
        }

    }


    @Override
    public void terminate() {
        Log.i(TAG, "onKeyDown ---terminate--");
        //调用SDK退出界面。退出时需要接收onExitComplete回调。才能关闭Activity
        YWCommonSDK.getInstance().exit(Wow.instance(), null);
    }

    /**
     * These lifecycle methods each pass the activity to the matching YWCommonSDK hook;
     * saveInstanceState and configurationChanged only call the base class.
     */
    @Override
    public void onActivityStart() {
        YWCommonSDK.getInstance().onStart(Wow.instance());
    }

    @Override
    public void onActivityResume() {
        YWCommonSDK.getInstance().onResume(Wow.instance());
    }

    @Override
    public void onActivityReStart() {
        YWCommonSDK.getInstance().onRestart(Wow.instance());
    }

    @Override
    public void onActivityPause() {
        YWCommonSDK.getInstance().onPause(Wow.instance());
    }

    @Override
    public void onActivityStop() {
        YWCommonSDK.getInstance().onStop(Wow.instance());
    }


    @Override
    public void onActivitySaveInstanceState(Bundle outState) {
        super.onActivitySaveInstanceState(outState);
    }

    @Override
    public void onActivityConfigurationChanged(Configuration newConfig) {
        super.onActivityConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityNewIntent(Intent intent) {
        YWCommonSDK.getInstance().onNewIntent(Wow.instance(), intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first, and then the SDK gets the same request code,
        // result code and data.
        super.onActivityResult(requestCode, resultCode, data);
        YWCommonSDK.getInstance().onActivityResult(Wow.instance(), requestCode, resultCode, data);
    }

    @Override
    public void onActivityDestroy() {
        // The SDK is told of the destroy before System.exit(0) ends the whole process, so no code
        // after this line runs.
        YWCommonSDK.getInstance().onDestroy(Wow.instance());
        System.exit(0);
    }
}

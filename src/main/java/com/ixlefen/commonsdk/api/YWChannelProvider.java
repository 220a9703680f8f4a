/*
 * Adapts one channel implementation to the common SDK's IYWSDKProvider calls. getInstance builds
 * the process-wide singleton once, creating the channel by reflection from ApiWraper's class. When
 * that fails, requests become no-ops, init reports INIT_FAILED and hasLogout returns false. Each
 * request reaches the channel with a callback that turns its answer into a result code and passes
 * it to whatever handler YWCommonSDK holds at that moment, dropping it if there is none. Login
 * also sets a pending flag for cancel detection and starts the limit task, which logout, exit and
 * onDestroy stop. Optional features are used only when the channel also implements the matching
 * extra interface.
 */
package com.ixlefen.commonsdk.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.ixlefen.YWCommonApplication;
import com.ixlefen.commonsdk.YWCommonSDK;
import com.ixlefen.commonsdk.tasks.LimitGameTimeGetTask;
import com.yw.game.sdk.IYWChannel;
import com.yw.game.sdk.IYWRealName;
import com.yw.game.sdk.IYWSDKLifecycle;
import com.yw.game.sdk.IYWSDKObmeVio;
import com.yw.game.sdk.IYWSDKProvider;
import com.yw.game.sdk.callback.OnChannelExitCallback;
import com.yw.game.sdk.callback.OnChannelInitedCallback;
import com.yw.game.sdk.callback.OnChannelLoginCallback;
import com.yw.game.sdk.callback.OnChannelLogoutCallback;
import com.yw.game.sdk.callback.OnChannelPayCallback;
import com.yw.game.sdk.callback.OnGetBalanceCallback;
import com.yw.game.sdk.callback.OnGiftCallBack;
import com.yw.game.sdk.callback.OnRealNameCallback;
import com.yw.game.sdk.callback.OnShareCallback;
import com.yw.game.sdk.callback.OnWeGameClickCallback;
import com.yw.game.sdk.utils.ChannelSDKUtils;
import com.yw.game.sdk.utils.L;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the channel of this app (found through ApiWraper, created by reflection) and turns each
 * YWCommonSDK call into the channel's form. Results come back as YWCommonSDK.IYWEventHandler
 * callbacks: 8000/8001 init ok/fail, 8002/8003/8004 login ok/fail/cancel, 8005/8006/8007 pay
 * ok/fail/cancel, logout, exit, gift and share click.
 */
public class YWChannelProvider implements IYWSDKProvider {
    private static final String TAG = YWChannelProvider.class.getSimpleName();

    /**
     * Passed as the first argument of onInitComplete, onLoginComplete and onPayComplete.
     */
    public static final int INIT_SUCCESS = 8000;
    public static final int INIT_FAILED = 8001;
    public static final int LOGIN_SUCCESS = 8002;
    public static final int LOGIN_FAILED = 8003;
    public static final int LOGIN_CANCEL = 8004;
    public static final int PAY_SUCCESS = 8005;
    public static final int PAY_FAILED = 8006;
    public static final int PAY_CANCEL = 8007;

    /**
     * Set once under the class lock in getInstance and never reset, so a channel that failed to
     * create stays null for the whole process.
     */
    private static YWChannelProvider instance;

    /**
     * Null when the channel class is missing or cannot be created.
     */
    private final IYWChannel channel;
    /**
     * True from a login call until the channel answers it; an activity result cancelled meanwhile
     * is the player leaving the login screen.
     */
    private boolean loginPending;
    /**
     * The anti-addiction poll of the logged-in player: started by a login, stopped by logout and exit.
     */
    private LimitGameTimeGetTask limitTask;

    private YWChannelProvider(IYWChannel channel) {
        this.channel = channel;
    }

    /**
     * Finds and creates the channel on the first call.
     */
    public static synchronized YWChannelProvider getInstance(Activity activity) {
        if (instance == null) {
            // The activity is used only on this first call; later calls return the existing
            // instance whatever activity they pass.
            instance = new YWChannelProvider(createChannel(activity));
        }
        return instance;
    }

    private static IYWChannel createChannel(Activity activity) {
        Class clazz = ApiWraper.getChannelClass(activity);
        if (clazz == null) {
            L.e(TAG, "no channel class.");
            return null;
        }
        try {
            // Needs an accessible no-argument constructor; a class that is not an IYWChannel fails
            // the cast and is logged the same way.
            return (IYWChannel) clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            L.e(TAG, "cannot create channel " + clazz.getName() + ": " + e);
            return null;
        }
    }

    private static YWCommonSDK.IYWEventHandler handler() {
        // Read again in each callback rather than cached, so a handler set after a call was made
        // still receives its result.
        return YWCommonSDK.getEventHandler();
    }

    /**
     * The step before the common SDK asks for the game info. The channels of this app have no
     * pre-init step (a missing channel is reported by init).
     */
    public void initAhead(Activity activity, YWCommonSDK.OnChannelInitAhead callback) {
        // Answers synchronously on the calling thread without touching the channel.
        callback.onSuccess("no pre-init step");
    }

    @Override
    public void init(Activity activity, JSONObject jsonObject) {
        if (channel == null) {
            if (handler() != null) {
                // With no channel, the failure is reported at once and channel.init is never
                // called.
                handler().onInitComplete(INIT_FAILED, ChannelSDKUtils.generateResultMsg(INIT_FAILED, "no channel"));
            }
            return;
        }
        channel.init(activity, new OnChannelInitedCallback() {
            @Override
            public void onSuccess(String message) {
                // The click listener is installed before INIT_SUCCESS is reported, so share and
                // gift clicks are forwarded from the moment the game learns init has finished.
                if (channel instanceof IYWSDKObmeVio) {
                    ((IYWSDKObmeVio) channel).setClickListener(new OnWeGameClickCallback() {
                        @Override
                        public void onShareClick() {
                            if (handler() != null) {
                                handler().onShareClick();
                            }
                        }

                        @Override
                        public void onGiftClick(String giftCode, OnGiftCallBack callBack) {
                            if (handler() != null) {
                                // The gift callback is passed through as is, so the handler
                                // answers the channel through it.
                                handler().onGiftClick(giftCode, callBack);
                            }
                        }
                    });
                }
                if (handler() != null) {
                    handler().onInitComplete(INIT_SUCCESS, message);
                }
            }
        });
    }

    @Override
    public void login(Activity activity, JSONObject extInfo) {
        if (channel == null) {
            return;
        }
        // Set before channel.login so that a cancelled activity result arriving during login can
        // be told apart from other results.
        loginPending = true;
        channel.login(activity, extInfo, new OnChannelLoginCallback() {
            @Override
            public void onSuccess(String result) {
                loginPending = false;
                String message;
                try {
                    // The game reads the player's id as "openId"; the channel names it "uid".
                    JSONObject json = new JSONObject(result);
                    // optString does not throw when uid is missing, so the login still goes on
                    // with a blank openId.
                    String openId = json.optString("uid");
                    json.put("openId", openId);
                    YWCommonApplication.setOpenId(openId);
                    // A guest is a visitor, whom the limit task spares the real-name dialog.
                    YWCommonApplication.setIsVisitor("Guest".equals(json.optString("type")));
                    // Any earlier task is stopped first, and the new one starts only after this
                    // login's openId and visitor flag are stored.
                    startLimitTask(activity);
                    // For a result {"uid":"42","type":"Guest"} the game receives the same object
                    // plus "openId":"42", and the player is a visitor; any other type value, or
                    // none, gives false.
                    message = json.toString();
                } catch (JSONException e) {
                    // The exception comes from parsing, before startLimitTask, so a non-JSON
                    // result starts no task and is reported as LOGIN_FAILED.
                    L.e(TAG, "login result is not JSON: " + result);
                    if (handler() != null) {
                        handler().onLoginComplete(LOGIN_FAILED, ChannelSDKUtils.generateResultMsg(LOGIN_FAILED, result));
                    }
                    return;
                }
                if (handler() != null) {
                    handler().onLoginComplete(LOGIN_SUCCESS, message);
                }
            }

            @Override
            public void onFailed(String message) {
                loginPending = false;
                if (handler() != null) {
                    handler().onLoginComplete(LOGIN_FAILED, ChannelSDKUtils.generateResultMsg(LOGIN_FAILED, message));
                }
            }
        });
    }

    private void startLimitTask(Activity activity) {
        // Stopping first means a second login never leaves two polls running.
        stopLimitTask();
        limitTask = new LimitGameTimeGetTask(activity);
        limitTask.start();
    }

    private void stopLimitTask() {
        if (limitTask != null) {
            limitTask.stop();
            // Cleared so that a later stop is a no-op.
            limitTask = null;
        }
    }

    @Override
    public void pay(Activity activity, JSONObject jsonObject) {
        if (channel == null) {
            return;
        }
        // Pay results are passed on as the channel gives them; unlike the login and init failures,
        // they are not wrapped by generateResultMsg.
        channel.pay(activity, jsonObject, new OnChannelPayCallback() {
            @Override
            public void onSuccess(String result) {
                if (handler() != null) {
                    handler().onPayComplete(PAY_SUCCESS, result);
                }
            }

            @Override
            public void onFailed(String message) {
                if (handler() != null) {
                    handler().onPayComplete(PAY_FAILED, message);
                }
            }

            @Override
            public void onCanceled(String message) {
                if (handler() != null) {
                    handler().onPayComplete(PAY_CANCEL, message);
                }
            }
        });
    }

    /**
     * No channel of this app has a YingYongBao balance.
     */
    @Override
    public void getYinYongBaoBalance(Activity activity, JSONObject payParams, OnGetBalanceCallback onGetBalanceCallback) {
    }

    @Override
    public void getRealNameInfo(Activity activity, OnRealNameCallback onRealNameCallback) {
        // Without real-name support the callback is never called.
        if (channel instanceof IYWRealName) {
            ((IYWRealName) channel).getRealNameInfo(activity, onRealNameCallback);
        }
    }

    /**
     * No channel of this app has a menu bar.
     */
    @Override
    public void showMenubar(Activity activity) {
    }

    @Override
    public void hideMenubar(Activity activity) {
    }

    @Override
    public void logout(Activity activity, JSONObject jsonObject) {
        if (channel == null) {
            return;
        }
        channel.logout(activity, jsonObject, new OnChannelLogoutCallback() {
            @Override
            public void onComplete(String message) {
                // The poll stops once the channel confirms logout, before the game is told.
                stopLimitTask();
                if (handler() != null) {
                    handler().onLogoutComplete(message);
                }
            }
        });
    }

    @Override
    public void exit(Activity activity, JSONObject extInfo) {
        if (channel == null) {
            return;
        }
        channel.exit(activity, extInfo, new OnChannelExitCallback() {
            @Override
            public void onComplete(String message) {
                stopLimitTask();
                if (handler() != null) {
                    handler().onExitComplete(message);
                }
            }
        });
    }

    @Override
    public void setExtraData(Activity activity, HashMap<String, Object> uploadUserInfoMap) {
        if (channel == null) {
            return;
        }
        HashMap<String, String> extraData = new HashMap<>();
        for (Map.Entry<String, Object> entry : uploadUserInfoMap.entrySet()) {
            // Values become strings through String.valueOf and null stays null; for example
            // Integer 12 becomes "12" and Boolean true becomes "true".
            extraData.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
        }
        channel.setExtraData(activity, extraData);
    }

    /**
     * Every channel has a logout.
     */
    @Override
    public boolean hasLogout(Activity activity) {
        // False only when no channel could be created.
        return channel != null;
    }

    @Override
    public void onStart(Activity activity) {
        if (channel instanceof IYWSDKLifecycle) {
            ((IYWSDKLifecycle) channel).onStart(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (channel instanceof IYWSDKLifecycle) {
            ((IYWSDKLifecycle) channel).onRestart(activity);
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (channel instanceof IYWSDKLifecycle) {
            ((IYWSDKLifecycle) channel).onNewIntent(activity, intent);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        if (channel instanceof IYWSDKLifecycle) {
            ((IYWSDKLifecycle) channel).onActivityResult(activity, requestCode, resultCode, intent);
        }
        // Runs after the channel has seen the result: if the channel answered the login from
        // inside its own onActivityResult, loginPending is already false and no cancel is sent.
        // Any other RESULT_CANCELED while a login is pending is taken as the player backing out,
        // whatever the request code.
        if (loginPending && resultCode == Activity.RESULT_CANCELED) {
            loginPending = false;
            if (handler() != null) {
                handler().onLoginComplete(LOGIN_CANCEL, ChannelSDKUtils.generateResultMsg(LOGIN_CANCEL, "login canceled"));
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (channel instanceof IYWSDKLifecycle) {
            ((IYWSDKLifecycle) channel).onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (channel instanceof IYWSDKLifecycle) {
            ((IYWSDKLifecycle) channel).onPause(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (channel instanceof IYWSDKLifecycle) {
            ((IYWSDKLifecycle) channel).onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // Stopped before the channel's own onDestroy, and even when the channel has no lifecycle
        // interface.
        stopLimitTask();
        if (channel instanceof IYWSDKLifecycle) {
            ((IYWSDKLifecycle) channel).onDestroy(activity);
        }
    }

    @Override
    public void share(Activity activity, int type, String dataString,
                      List<Uri> imageUrlList, List<Bitmap> bitmapList, OnShareCallback onShareCallback) {
        // The two interfaces order their arguments differently: the callback moves ahead of the
        // two lists.
        if (channel instanceof IYWSDKObmeVio) {
            ((IYWSDKObmeVio) channel).share(activity, type, dataString, onShareCallback, imageUrlList, bitmapList);
        }
    }

    @Override
    public void addWidget(Activity activity, boolean addBBS) {
        // The activity is not passed on, because the channel's widget calls take none.
        if (channel instanceof IYWSDKObmeVio) {
            ((IYWSDKObmeVio) channel).addWidget(addBBS);
        }
    }

    @Override
    public void removeWidget(Activity activity) {
        if (channel instanceof IYWSDKObmeVio) {
            ((IYWSDKObmeVio) channel).removeWidget();
        }
    }

    @Override
    public void firebaseAnalyticsEvent(Activity activity, String eventName, JSONObject bundle) {
        if (channel instanceof IYWSDKObmeVio) {
            ((IYWSDKObmeVio) channel).firebaseAnalyticsEvent(eventName, bundle);
        }
    }

    @Override
    public void adjustTrackEvent(Activity activity, JSONObject jsonObject) {
        if (channel instanceof IYWSDKObmeVio) {
            ((IYWSDKObmeVio) channel).adjustTrackEvent(jsonObject);
        }
    }
}

/*
 * Central entry point that a game drives through one static instance. The Activity-based init
 * checks its arguments, then builds the overlay manager, user session, request cache and
 * login-continue timer, and finally fetches CDN settings that set the menu flags, logging, policy,
 * bulletin and share options. Other methods pass user actions to the overlay or to listeners the
 * game registers. The game forwards Activity results and permission results through
 * onActivityResult and onRequestPermissionsResult, and these continue multi-step flows such as
 * screen recording and media sharing. Server calls go through ApiClient with callbacks, and
 * results such as server-code pairs and polled ids are kept in the UserSession.
 */
package com.obmevio.android;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.util.Pair;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import api.ApiClient;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.BaseResponse;
import com.obmevio.android.api.response.CdnResponse;
import com.obmevio.android.api.response.PollData;
import com.obmevio.android.api.response.PollResponse;
import com.obmevio.android.api.services.OnRequestListener;
import app.core.FileUtils;
import app.core.ImageUtils;
import app.util.Logger;
import app.core.MacAddressUtil;
import app.login.LoginOptions;
import app.login2.LocalAccountStore;
import app.login2.LoginType;
import app.login2.UserSession;
import app.model.RequestCache;
import app.network.call.ApiCallback;
import com.obmevio.android.auth.GuestIdCallback;
import com.obmevio.android.auth.GuestLoginClickListener;
import com.obmevio.android.billing.BeforePurchaseCallback;
import com.obmevio.android.billing.OneStoreBillingManager;
import com.obmevio.android.billing.PurchaseCallback;
import com.obmevio.android.event.AppEvent;
import com.obmevio.android.event.EventCallback;
import com.obmevio.android.event.EventError;
import com.obmevio.android.event.LoginContinueEvent;
import com.obmevio.android.home.bind.BindAccountListener;
import com.obmevio.android.home.bind.BindResultCallback;
import com.obmevio.android.home.gift.GiftClickListener;
import com.obmevio.android.home.gift.GiftResultCallback;
import com.obmevio.android.home.model.DeviceIDsBean;
import locale.AesCipher;
import locale.LocaleHelper;
import com.obmevio.android.record.service.ScreenRecordService;
import com.obmevio.android.utility.StringUtils;
import com.obmevio.android.utility.SystemUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

public class WGSDK implements GiftResultCallback, GuestIdCallback {
    public static final String TAG = WGSDK.class.getSimpleName();
    /**
     * Mutable portal host; the two switchDomain methods overwrite it, and its starting value is
     * the one switchDomainToTW sets.
     */
    public static String domain = "tw.portal.example";
    /**
     * Shared by every instance; null until switchLanguage is called, and reapplied to the activity
     * before each getString lookup.
     */
    public static Locale locale;

    private static WGSDK instance;
    private static boolean debugMode;

    /**
     * Empty until initialize sets it; PollTask and fetchCdnSettings send it to the server.
     */
    String gameCode = "";
    private String gameSecret = "";
    private String serverCode = "";
    private String relServerCode = "";
    private String roleId = "";
    private String roleName;

    private Context appContext;
    private OverlayManager wgActivity;
    private BindResultCallback bindCallback;
    private BindAccountListener bindAccountListener;
    private GiftClickListener giftClickListener;
    private GuestLoginClickListener guestLoginClickListener;
    private OnClickListener shareClickListener;
    private OnClickListener homeClickListener;
    private OnClickListener cafeClickListener;
    private EventCallback loginContinueCallback;
    /**
     * Created with the object so share dialogs and the session register against the same manager
     * that onActivityResult feeds.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();
    private FacebookCallback<Sharer.Result> shareCallback;
    /**
     * Set only through setOnRequestListener; logRequest and logResponse do nothing while it is
     * null.
     */
    private Handler requestHandler;

    private LoginListener loginListener;
    /**
     * Arguments of the last login call, kept so reLogin can open the same login screen again.
     */
    private AccountInfo loginArgs;
    private LoginOptions loginEnable;
    private RequestCache requestCache;
    private UserSession userContext;
    private Activity activity;

    private int policyVersion;
    /**
     * Per-item flags from the CDN settings, indexed by menu sequence number; see isEnable.
     */
    private List<Integer> menu;
    private String facebookShareUrl;
    private boolean bulletin;
    private int bulletinVersion;
    private String giftCode;
    private boolean screenRecording;
    /**
     * Added to the capture result as EXTRA_VIDEO_FORMAT before ScreenRecordService starts.
     */
    private int videoFormat = 0;
    private boolean logEnabled = false;
    private boolean adjustEnabled = false;
    /**
     * When false, toServerCodeRetry hands back the given server code unchanged.
     */
    private boolean multiRoleEnabled = true;
    /**
     * Set true by login and otherwise changed only through setLoginState; unlike isLogin it does
     * not look at the access token.
     */
    private boolean loginState = false;
    /**
     * Saved by onBindAccount so retryBind and removeCacheBind can act on the last bind request.
     */
    private String pendingBindAccount;
    private String pendingBindToken;

    /**
     * Created with 600 seconds in initialize; setLoginContinue, setOnTickListener and the start
     * and stop methods call it without a null check, so they need the Activity-based init.
     */
    private SimpleTimer loginContinueTimer;
    /**
     * Last CDN settings response, null until fetchCdnSettings succeeds.
     */
    CdnResponse cdnResponse;

    public WGSDK() {
    }

    /**
     * Throws NullPointerException until an init overload has run; isInit is the check that only
     * logs.
     */
    public static WGSDK get() {
        if (WGSDK.instance == null) {
            throw new NullPointerException("WGSDK need init");
        }

        return WGSDK.instance;
    }

    /**
     * Replaces the static instance with a bare one: no activity, overlay, session or cache is set,
     * so methods that use them need the Activity-based overloads.
     */
    public static WGSDK init(Context activity) {
        WGSDK.instance = new WGSDK();

        return WGSDK.instance;
    }

    /**
     * Same as the full init with empty channel info, iapType 0 and an empty public key, so the
     * line option starts off and login stays enabled.
     */
    public static WGSDK init(Activity activity, String gameCode, String gameSecret, String webClientId) {
        return init(activity, gameCode, gameSecret, webClientId, "", 0, "");
    }

    public static WGSDK init(Activity activity, String gameCode, String gameSecret, String webClientId, String initInfo, int iapType, String base64PublicKey) {
        // Releases the earlier overlay before swapping so two overlays do not stay attached to the
        // activity. A bare instance (init(Context)) has none.
        if (WGSDK.instance != null && WGSDK.instance.wgActivity != null) {
            WGSDK.instance.wgActivity.release();
        }
        WGSDK.instance = new WGSDK();
        // initialize throws on an empty game code or secret or a null activity, and the new
        // instance is already stored statically by then.
        WGSDK.instance.initialize(activity, gameCode, gameSecret, webClientId, initInfo, iapType, base64PublicKey);
        LocalAccountStore.checkFirstLoad(activity);

        return WGSDK.instance;
    }

    public static boolean isDebug() {
        return debugMode;
    }

    public static boolean isInit() {
        if (WGSDK.instance == null) {
            Log.e(TAG, "WGSDK need init, please init ");
            return false;
        }
        return true;
    }

    public static void switchDomainToXinMa() {
        domain = "sea.portal.example";
    }

    public static void switchDomainToTW() {
        domain = "tw.portal.example";
    }

    public static void switchLanguage(Locale locale) {
        Logger.log("locale:", locale);
        WGSDK.locale = locale;

        // Without an instance the locale is only stored and takes effect at the next getString.
        if (WGSDK.instance != null) {
            LocaleHelper.setLocale(WGSDK.instance.activity, locale);
        }
    }

    public static void useDebugMode(boolean debugMode) {
        WGSDK.debugMode = debugMode;
        // Also switches the API client; a later CDN response overrides the client's mode through
        // isDevEnvironment.
        ApiClient.setDebugMode(debugMode);
    }

    /**
     * Puts the ball at the position at size 12 (a twelfth of the screen's longer side), with the
     * trash docked at the bottom.
     */
    public void addWidget(String position) {
        addWidget(12, position, "bottom");
    }

    public void clearCache() {
        requestCache.clear();
    }

    public void clearFragmentsQuickly() {
        // Pops every fragment on the activity's back stack at once, then removes the overlay's
        // main view and expands the float button again; clickHome and the screen-capture result
        // use this to close the panel.
        activity.getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        wgActivity.removeMainView();
        wgActivity.expandFloatButton();
    }

    public void clickCafe() {
        if (cafeClickListener != null) {
            cafeClickListener.onClick();
        }
    }

    public void clickGiftSend(String giftCode) {
        if (giftClickListener != null) {
            // Stored before the listener runs because the listener receives this SDK as its
            // GiftResultCallback and can read getGiftCode; the overlay views are removed first.
            this.giftCode = giftCode;
            wgActivity.removeViews();
            giftClickListener.onSendClick(this);
        }
    }

    public void clickGuestLogin() {
        if (guestLoginClickListener != null) {
            guestLoginClickListener.onClick(this);
        }
    }

    public void clickHome() {
        if (homeClickListener != null) {
            // The panel is closed before the game's home listener runs.
            clearFragmentsQuickly();
            homeClickListener.onClick();
        }
    }

    public void deleteCache(Object tag) {
        requestCache.remove(tag);
    }

    public void disableMultiRole() {
        Log.d(TAG, "disable multi role");
        multiRoleEnabled = false;
    }

    public void exit(Activity activity) {
        // Finishes the given activity and the one held since init, then ends the process with
        // status 0.
        activity.finish();
        this.activity.finish();
        System.exit(0);
    }

    public Activity getActivity() {
        return activity;
    }

    public int getBulletinVersion() {
        return bulletinVersion;
    }

    public CdnResponse getCdnResponse() {
        return cdnResponse;
    }

    public String getFacebookShareUrl() {
        return facebookShareUrl;
    }

    public String getGameCode() {
        return gameCode;
    }

    public String getGameSecret() {
        return gameSecret;
    }

    @Override
    public String getGiftCode() {
        return giftCode;
    }

    public LoginOptions getLoginEnable() {
        return loginEnable;
    }

    public LoginListener getLoginListener() {
        return loginListener;
    }

    public OneStoreBillingManager getOneStoreIapManager() {
        // The cast throws ClassCastException if the overlay's billing object is not a
        // OneStoreBillingManager.
        return (OneStoreBillingManager) wgActivity.getBilling();
    }

    public int getPolicyVersion() {
        return policyVersion;
    }

    public String getRelServerCode() {
        return relServerCode;
    }

    public RequestCache getRequestCache() {
        return requestCache;
    }

    @Override
    public String getRoleId() {
        return roleId;
    }

    @Override
    public String getRoleName() {
        return roleName;
    }

    @Override
    public String getServerCode() {
        return serverCode;
    }

    public String getString(int resId) {
        // Returns an empty string when no activity is held, as after release; otherwise the
        // current static locale is reapplied before each lookup so text follows the latest
        // switchLanguage.
        if (activity == null) {
            return "";
        }
        LocaleHelper.setLocale(activity, locale);
        return activity.getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        if (activity == null) {
            return "";
        }
        LocaleHelper.setLocale(activity, locale);
        return activity.getString(resId, formatArgs);
    }

    public String getUdid() {
        // Adjust's device id, turned into an empty string when null or empty so callers and the
        // init log never get null.
        String deviceId = Adjust.getAdid();
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        }

        return deviceId;
    }

    public UserSession getUserContext() {
        return userContext;
    }

    public boolean hasGuestLoginClickListener() {
        return guestLoginClickListener != null;
    }

    public boolean hasPurchaseCache() {
        return requestCache.hasPurchase();
    }

    public void initialPurchaseFlow(String serverCode, String roleId, String roleName, String productId) {
        initialPurchaseFlow(serverCode, roleId, roleName, productId, "inapp");
    }

    public void initialPurchaseFlow(String serverCode, String roleId, String roleName, String productId, String type) {
        initialPurchaseFlowWithGameInfo(serverCode, roleId, roleName, productId, type);
    }

    public void initialPurchaseFlowWithGameInfo(String serverCode, String roleId, String roleName, String productId, String gameInfo) {
        initialPurchaseFlowWithGameInfo(serverCode, roleId, roleName, productId, "inapp", gameInfo);
    }

    public void initialPurchaseFlowWithGameInfo(final String serverCode, final String roleId, final String roleName, final String productId, final String productType, final String gameInfo) {
        // Guests start the purchase at once; other users first have their token validated, and the
        // purchase starts only in that success callback. On failure the default login-error text
        // is shown, replaced by the error's own message when an error is given.
        if (WGSDK.get().getUserContext().isGuest()) {
            wgActivity.startPurchase(serverCode, roleId, roleName, productId, productType, gameInfo);
            return;
        }

        ApiClient.getInstance().getMemberService().validateToken("").enqueue(new ApiCallback<ApiResponse>() {

            @Override
            public void onSuccess(ApiResponse response) {
                wgActivity.startPurchase(serverCode, roleId, roleName, productId, productType, gameInfo);
            }

            @Override
            public void onFailed(EventError eventError) {
                Logger.logError(eventError);
                String errorMsg = WGSDK.this.getActivity().getString(R.string.wg_login_error);
                if (eventError != null) {
                    errorMsg = eventError.getMessage();
                }
                Logger.showMessage(WGSDK.this.getActivity(), errorMsg);
            }
        });
    }

    public boolean isBulletin() {
        return bulletin;
    }

    public boolean isEnable(int seqNo) {
        // An item counts as enabled unless the menu has an entry at that index that is not 1.
        // Example: menu [1, 0] gives true for 0, false for 1 and true for 5; a null menu, before
        // the CDN settings arrive, enables everything.
        return menu == null
                || menu.size() <= seqNo
                || menu.get(seqNo) == 1;
    }

    public boolean isEnableAdjust() {
        return adjustEnabled;
    }

    public boolean isEnableLog() {
        // Logging is on if the CDN settings turned it on or the API client runs in debug mode.
        return logEnabled
                || ApiClient.getInstance().isDebug();
    }

    public boolean isLogin() {
        // Logged in means the session holds a non-empty access token.
        return !TextUtils.isEmpty(userContext.getAccessToken());
    }

    public boolean isLoginState() {
        return loginState;
    }

    public void lineShareMessage(String msg) {
        try {
            Fragment parent = wgActivity.findProxyFragment();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/?" + msg));
            parent.startActivity(intent);
        } catch (Exception e) {
            wgActivity.moveToPosition(getString(R.string.wgstring_not_found_line));
        }
    }

    public void lineSharePhoto(String imageUrl) {
        Fragment parent;

        try {
            parent = wgActivity.findProxyFragment();
            // Targets one chat-selection activity directly rather than a chooser; if it cannot be
            // started the catch shows the not-found text.
            ComponentName cn = new ComponentName(
                    "jp.naver.line.android",
                    "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            File file = new File(imageUrl);
            Uri uri;
            // An existing path becomes a file URI and anything else is parsed; a result with no
            // scheme is taken as Base64 image bytes, which ImageUtils writes to the cache to get a
            // URI.
            if (file.exists()) {
                uri = Uri.fromFile(file);
            } else {
                uri = Uri.parse(imageUrl);
            }

            if (uri.getScheme() == null) {
                byte[] bytes = Base64.decode(imageUrl, Base64.NO_WRAP);
                uri = ImageUtils.saveImageToCache(appContext, bytes);
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setComponent(cn);
            parent.startActivity(shareIntent);
        } catch (Exception e) {
            wgActivity.moveToPosition(getString(R.string.wgstring_not_found_line));
        }
    }

    public void loadCache() {
        requestCache.load();
    }

    public void logEvent(AppEvent adjustEvent, EventCallback callback) {
        adjustEvent.execute(callback);
    }

    public void logRequest(String request) {
        if (requestHandler != null) {
            // what 0 marks a request and 1 a response; RequestLogHandler dispatches on it on the
            // handler's thread.
            requestHandler.sendMessage(requestHandler.obtainMessage(0, request));
        }
    }

    public void logResponse(String response) {
        if (requestHandler != null) {
            requestHandler.sendMessage(requestHandler.obtainMessage(1, response));
        }
    }

    public void login(String background, int requestCode) {
        login(background, requestCode, "", "");
    }

    @Deprecated
    public void setDeviceID(String customDeviceId) {} // nop

    /**
     * @deprecated Use {@link WGSDK#logout(boolean)}
     */
    @Deprecated
    public void logout() {
        logout(true);
    }

    public void logout(boolean clearBgmBackground) {
        // Only the role name is cleared; server code and role id stay until setRoleInfo.
        roleName = null;
        userContext.logout(clearBgmBackground);
    }

    public void login(String background, int requestCode, String account, String password) {
        login(background, requestCode, null, account, password);
    }

    public void login(String background, int requestCode, LoginListener listener, String account, String password) {
        Logger.log("login");
        // loginState turns true at once, before any result, and the arguments are stored first
        // because reLogin reads them.
        loginState = true;
        loginArgs = new AccountInfo(background, requestCode, account, password);
        loginListener = listener;
        reLogin();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handlers are tried in order and the first that claims the result ends the chain:
        // overlay, then the Facebook callback manager, then the request codes below.
        if (wgActivity.handleActivityResult(requestCode, resultCode, data)) {
        } else if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
        } else if (requestCode == 1005
                && canDrawOverlay()) {
            startScreenRecording();
        } else if (resultCode == Activity.RESULT_OK) {
            // 1006 carries the screen-capture grant: the whole result Intent, with the video
            // format added, becomes the service's extras, then the panel closes and the flag is
            // set so the next startScreenRecording stops recording.
            if (requestCode == 1006) {
                final Intent serviceIntent = new Intent(this.activity, ScreenRecordService.class);
                data.putExtra("EXTRA_VIDEO_FORMAT", videoFormat);
                serviceIntent.putExtras(data);
                this.activity.startService(serviceIntent);
                clearFragmentsQuickly();
                screenRecording = true;
                Log.d(TAG, "Start Screen Recording");
            } else if (requestCode == 1008) {
                // 1008 returns from openImageChooser; several picks arrive in ClipData and a
                // single pick in getData, and both go to the callback remembered by share or
                // shareMedia.
                final ClipData clipData = data.getClipData();
                //Multiple selection
                if (clipData != null && clipData.getItemCount() > 0) {
                    Uri[] uris = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < uris.length; i++) {
                        uris[i] = clipData.getItemAt(i).getUri();
                    }
                    shareUris(uris, shareCallback);
                } else {
                    shareUris(new Uri[]{data.getData()}, shareCallback);
                }
            }
        }
    }

    public void onBindAccount(String accountFrom, String tokenFrom, String tokenTo, BindResultCallback callback) {
        // Nothing is saved or sent when no listener is set; otherwise the arguments are kept so
        // retryBind can send them again.
        if (bindAccountListener != null) {
            pendingBindAccount = accountFrom;
            pendingBindToken = tokenFrom;
            bindCallback = callback;
            bindAccountListener.onBindAccount(accountFrom, tokenFrom, tokenTo, callback);
        }
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // 1004 comes from SystemUtils.checkPermissions in startScreenRecording; recording restarts
        // only if every permission was granted.
        if (requestCode == 1004
                && SystemUtils.isAllGranted(grantResults)) {
            startScreenRecording();
        }
    }

    public void reLogin() {
        // Needs loginArgs from an earlier login call; the login screen's result comes back under
        // the caller's request code.
        Intent intent = new Intent(activity, WGLoginActivity.class);
        intent.putExtra("background", loginArgs.getBackground());
        intent.putExtra("account", loginArgs.getAccount());
        intent.putExtra("password", loginArgs.getPassword());
        activity.startActivityForResult(intent, loginArgs.getRequestCode());
    }

    public void release() {
        // Drops the overlay, activity and every listener and callback; the static instance,
        // session and caches stay, and getString then returns an empty string.
        if (wgActivity != null) {
            wgActivity.release();
        }

        activity = null;
        callbackManager = null;
        bindAccountListener = null;
        bindCallback = null;
        giftClickListener = null;
        guestLoginClickListener = null;
        shareClickListener = null;
        homeClickListener = null;
        cafeClickListener = null;
        loginContinueCallback = null;
        loginContinueTimer = null;
        shareCallback = null;
        requestHandler = null;
    }


    public void removeCacheBind() {
        // Forgets the callback and has the session remove the bind stored under the pending token.
        bindCallback = null;
        userContext.removeBind(pendingBindToken);
    }

    public void removeWidget() {
        wgActivity.hideFloatButton();
    }

    public void retryBind() {
        if (bindAccountListener != null) {
            // Resends the saved account and token, with the session's current access token as the
            // target and the saved callback.
            bindAccountListener.onBindAccount(pendingBindAccount, pendingBindToken, userContext.getAccessToken(), bindCallback);
        }
    }

    public void setBeforePurchaseCallback(BeforePurchaseCallback callback) {
        wgActivity.setBeforePurchaseCallback(callback);
    }

    public void setBindAccountListener(BindAccountListener listener) {
        bindAccountListener = listener;
    }

    public void setCafeClickListener(OnClickListener listener) {
        cafeClickListener = listener;
    }

    public void setGiftClickListener(GiftClickListener listener) {
        giftClickListener = listener;
    }

    @Override
    public void setGuestId(String guestId) {
        // GuestIdCallback result: logs the session in as a guest with the given id and an empty
        // third argument.
        userContext.login(LoginType.Guest, guestId, "");
    }

    public void setGuestLoginClickListener(GuestLoginClickListener listener) {
        Logger.log("setGuestLoginClickListener", listener);
        guestLoginClickListener = listener;
    }

    public void setHalfEnable(boolean enable) {
        wgActivity.setFloatButtonAutoHide(enable);
    }

    public void setHomeClickListener(OnClickListener listener) {
        homeClickListener = listener;
    }

    public void setLoginContinue(long picker) {
        // Sets the timer length, replacing the 600 given in initialize.
        loginContinueTimer.setFinishSeconds(picker);
    }

    public void setLoginContinueCallback(EventCallback callback) {
        loginContinueCallback = callback;
    }

    public void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    public void setLoginState(boolean loginValid) {
        this.loginState = loginValid;
    }

    public void setOnRequestListener(OnRequestListener listener) {
        // Handler's no-argument constructor binds to the calling thread's Looper, so this must be
        // called from a thread that has one, and listener callbacks run there.
        requestHandler = new RequestLogHandler(listener);
    }

    public void setOnTickListener(SimpleTimer.OnTickListener listener) {
        loginContinueTimer.setOnTickListener(listener);
    }

    public void setPurchaseCallback(PurchaseCallback callback) {
        wgActivity.setPurchaseCallback(callback);
    }

    public WGSDK setRequestCache(RequestCache cache) {
        requestCache = cache;
        return this;
    }

    @Override
    public void setResult(String result) {
        // GiftResultCallback result: refreshes the overlay layouts and hands the result text to
        // moveToPosition, the same call used for the not-found messages.
        wgActivity.updateLayouts();
        wgActivity.moveToPosition(result);
    }

    public void setRoleInfo(String serverCode, String roleId, String roleName, String relServerCode) {
        // Read back by the role getters and, for server code and role id, by the login-continue
        // event.
        this.serverCode = serverCode;
        this.roleId = roleId;
        this.roleName = roleName;
        this.relServerCode = relServerCode;
    }

    public void setShareClickListener(OnClickListener listener) {
        shareClickListener = listener;
    }

    public WGSDK setUserContext(UserSession user) {
        userContext = user;
        return this;
    }

    public void setVideoFormat(int videoFormat) {
        this.videoFormat = videoFormat;
    }

    public WGSDK setWgActivity(OverlayManager wgActivity) {
        this.wgActivity = wgActivity;
        return this;
    }

    public void share(ShareContent content, FacebookCallback<Sharer.Result> callback) {
        // With no content the callback is remembered for the 1008 chooser result, which calls
        // share again with the picked media.
        if (content == null) {
            this.shareCallback = callback;
            openImageChooser();
            return;
        }
        Fragment parent = wgActivity.findProxyFragment();
        ShareDialog dialog = new ShareDialog(parent);
        // Registering on the shared callbackManager is what lets onActivityResult deliver the
        // dialog's result to the callback.
        dialog.registerCallback(callbackManager, callback);
        dialog.show(content);
    }

    public void shareLink(Uri link, FacebookCallback<Sharer.Result> callback) {
        ShareContent content = new ShareLinkContent
                .Builder()
                .setContentUrl(link)
                .build();
        share(content, callback);
    }

    public void shareMedia(String[] shares, FacebookCallback<Sharer.Result> callback) {
        // Empty or null input falls back to the image chooser, as share(null) does.
        if (shares == null || shares.length == 0) {
            this.shareCallback = callback;
            openImageChooser();
            return;
        }

        ShareMediaContent.Builder builder = new ShareMediaContent.Builder();
        for (String share: shares) {
            // Each entry is an existing file path, a URI string, or, when parsing gives no scheme,
            // Base64 image bytes decoded straight into a bitmap photo.
            File file = new File(share);
            Uri uri;
            if (file.exists()) {
                uri = Uri.fromFile(file);
            } else {
                uri = Uri.parse(share);
            }

            if (uri.getScheme() == null) {
                byte[] bytes = Base64.decode(share, Base64.NO_WRAP);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                builder.addMedium(new SharePhoto.Builder()
                        .setBitmap(bitmap)
                        .build());
            } else {
                addMediaFromUri(builder, uri);
            }
        }
        share(builder.build(), callback);
    }

    /**
     * The listener is only notified; the Facebook link dialog opens whether or not a listener is
     * set, once the CDN settings have given the share URL.
     */
    public void shareOfWidget() {
        if (shareClickListener != null) {
            shareClickListener.onClick();
        }
        if (facebookShareUrl == null) {
            return;
        }

        ShareContent content = new ShareLinkContent
                .Builder()
                .setContentUrl(Uri.parse(facebookShareUrl))
                .build();
        // No callback is registered on this dialog, so its outcome is not reported.
        ShareDialog dialog = new ShareDialog(wgActivity.findProxyFragment());
        dialog.show(content);
    }

    public void showQuestionnaire(String triggerCode) {
        // Polled ids are loaded first so handlePollResponse can skip polls already answered.
        runAfterPolls(new PollTask(this, triggerCode));
    }

    public void startLoginContinueTimer() {
        // Starts only when the session reports a new day; the end listener set in initialize sends
        // the login-continue event.
        if (userContext.isNewDay()) {
            loginContinueTimer.start();
        }
    }

    public void startScreenRecording() {
        // Calling it while recording acts as a stop toggle.
        if (screenRecording) {
            stopScreenRecording();
            return;
        }

        Fragment parent = wgActivity.findProxyFragment();

        // Three gates in order, each left for a result that calls this method again: overlay
        // permission (1005 in onActivityResult), runtime permissions (1004 in
        // onRequestPermissionsResult), then the capture grant itself (1006).
        if (!canDrawOverlay()) {
            parent.startActivityForResult(
                    new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + activity.getPackageName())),
                    1005);
            return;
        }

        if (!SystemUtils.checkPermissions(activity, parent, 1004)) {
            return;
        }

        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        parent.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 1006);
    }

    public void stopLoginContinueTimer() {
        loginContinueTimer.stop();
    }

    public void storeCache(Request request) {
        requestCache.store(request);
    }

    public void toServerCode(String serverCode, String roleId, ApiCallback<String> callback) {
        toServerCodeRetry(serverCode, roleId, callback, false);
    }

    public void toServerCodeRetry(final String originServerCode, final String originRoleId, final ApiCallback<String> callback, boolean retry) {
        // multi role 關閉或 roleId 為空時，直接回傳 originServerCode
        if (!multiRoleEnabled || TextUtils.isEmpty(originRoleId)) {
            callback.onSuccess(originServerCode);
            return;
        }

        // Results are cached per (server code, role id) pair in the session; each successful CDN
        // settings load clears this cache.
        final Pair<String, String> pair = new Pair<>(originServerCode, originRoleId);
        if (userContext.getPairValues().containsKey(pair)) {
            Log.d(TAG, "toServerCode containsKey");
            callback.onSuccess(userContext.getPairValues().get(pair));
            return;
        }

        ApiCallback<ApiResponse> serverCodeCallback = new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                String serverCode = response.getData().getServerCode();
                userContext.putPair(pair, serverCode);
                Log.d(TAG, "toServerCode getKey");
                callback.onSuccess(serverCode);
            }

            @Override
            public void onFailed(EventError eventError) {
                callback.onFailed(eventError);
            }
        };

        // Guests and members use different endpoints; retry is sent as "1" and otherwise as null.
        if (userContext.isGuest()) {
            ApiClient.getInstance().getMemberService().getGuestServerCode("",
                    originServerCode, originRoleId, retry ? "1" : null).enqueue(serverCodeCallback);
        } else {
            ApiClient.getInstance().getMemberService().getMemberServerCode("",
                    originServerCode, originRoleId, retry ? "1" : null).enqueue(serverCodeCallback);
        }
    }

    private boolean canDrawOverlay() {
        return Settings.canDrawOverlays(activity);
    }

    /**
     * Checks by reflection whether the Adjust class is present; scheduled device check-ins run
     * only when it is.
     */
    private void checkAdjustAvailable() {
        try {
            Class.forName("com.adjust.sdk.Adjust");
            adjustEnabled = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            adjustEnabled = false;
        }
    }

    /**
     * Running sum used inside the flatMap of scheduleDeviceCheckIn.
     */
    int timerDelay = 0;
    Disposable timerDisposable;

    void scheduleDeviceCheckIn(LoginType loginType) {
        if (!adjustEnabled) {
            return;
        }

        // A new schedule cancels the previous one so only one series runs at a time.
        if (timerDisposable != null
                && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }

        // fromArray emits in order, so the sums build in order: check-ins fire about 1, 61, 361,
        // 961, 2761 and 6361 seconds after scheduling.
        timerDelay = 0;
        // Check in at growing intervals: the delays add up
        timerDisposable = Observable
                .fromArray(1, 60, 300, 600, 1800, 3600)
                .flatMap(d -> Observable.timer(timerDelay += d, TimeUnit.SECONDS))
                .subscribe(timer -> checkInDevice(loginType));
    }

    private void fetchCdnSettings() {
        // The version string sent here is the same one isDevEnvironment hashes.
        ApiClient.getInstance().getCdnService().getCdnVersion(gameCode, "2.4.4.8")
                .enqueue(new ApiCallback<CdnResponse>() {

                    @Override
                    public void onSuccess(CdnResponse response) {
                        cdnResponse = response;
                        menu = response.getMenu();
                        // An env that matches the hash puts the API client in debug mode; any
                        // other or missing env forces release mode, overriding useDebugMode.
                        if (response.getEnv() != null
                                && isDevEnvironment(response.getEnv())) {
                            ApiClient.setDebugMode(true);
                            Log.e(TAG, "with debug");
                        } else {
                            Log.e(TAG, "with release");
                            ApiClient.setDebugMode(false);
                        }

                        // The server-code pair cache is cleared on every successful load; the
                        // request cache is cleared only when the server's purchase cache time is
                        // newer than the session's last purchase time.
                        userContext.clearPairCache();
                        if (response.getCache().getPurchase() > userContext.getLastPurchaseTime()) {
                            clearCache();
                        }

                        logEnabled = response.isLog();
                        policyVersion = response.getPolicyVersion();
                        bulletin = response.isBulletin();
                        bulletinVersion = response.getBulletinVersion();
                        facebookShareUrl = response.getFacebookShareUrl();
                        loginEnable.setLuckyCatEnabled(response.isLucky_cat());
                    }

                    @Override
                    public void onFailed(EventError eventError) {
                        // On failure earlier values stay: a null menu keeps every item enabled and
                        // a null facebookShareUrl keeps the widget share dialog from opening.
                        Logger.log("Settings of gameCode not found.");
                    }
                });
    }

    private void initialize(Activity activity, String gameCode, String gameSecret, String webClientId, String initInfo, int iapType, String base64PublicKey) {
        if (TextUtils.isEmpty(gameCode)
                || TextUtils.isEmpty(gameSecret)) {
            throw new IllegalArgumentException("WGSDK require args to run");
        }

        if (activity == null) {
            throw new NullPointerException("WGSDK require context to run");
        }

        // The secret, client id and public key appear in the log only after they pass through
        // AesCipher.encryptString.
        Logger.log("_init:",
                "\ngameCode:", gameCode,
                "\ngameSecret:", AesCipher.encryptString(gameSecret),
                "\nwebClientId:", AesCipher.encryptString(webClientId),
                "\nchannelId:", initInfo,
                "\niapType:", iapType,
                "\nandroidId:", getUdid(),
                "\npublicKey:", AesCipher.encryptString(base64PublicKey));
        Logger.log("buildInfo:",
                "\nVERSION_CODE:", "30",
                "\nVERSION_NAME:", "2.4.4.8",
                "\nBUILD_TIME:", "2025-07-02 15:11:01",
                "\nBRANCH:", "2.4.4.8",
                "\nSHA:", "a471e1a254f2dd019c8dece655d358f4f6819733");

        // Fields are assigned only after the argument checks pass.
        this.activity = activity;
        this.gameCode = gameCode;
        this.gameSecret = gameSecret;
        (loginEnable = new LoginOptions())
                .setLineEnabled(!TextUtils.isEmpty(initInfo))
                .setLoginEnabled(iapType != 1);

        // Runs before anything can schedule check-ins, since scheduleDeviceCheckIn reads
        // adjustEnabled.
        checkAdjustAvailable();
        appContext = activity.getApplicationContext();
        // The cache and API client get the application context, while the overlay and session get
        // the activity.
        requestCache = new RequestCache(appContext);
        ApiClient.init(appContext);
        wgActivity = new OverlayManager(activity, iapType, base64PublicKey);
        // The session receives the same callbackManager that onActivityResult feeds.
        userContext = new UserSession(activity, webClientId, initInfo, callbackManager);

        loginContinueTimer = new SimpleTimer(600); // default is  10 mins
        loginContinueTimer.setOnEndListener(new SimpleTimer.OnEndListener() {

            @Override
            public void onEnd() {
                final String today = StringUtils.getTodayDate();
                // The event uses the server code and role id current when the timer ends; the date
                // is stored only on success, and the game's callback hears every outcome.
                new LoginContinueEvent(serverCode, today, WGSDK.instance.roleId).execute(new EventCallback() {

                    @Override
                    public void onEventResponse(EventError eventError) {
                        if (eventError == null) {
                            userContext.setLoginContinue(today);
                        }

                        if (loginContinueCallback != null) {
                            loginContinueCallback.onEventResponse(eventError);
                        }
                    }
                });
            }
        });

        // Last step, since its callback writes to userContext and loginEnable, which must already
        // exist.
        fetchCdnSettings();
    }

    private boolean isDevEnvironment(String env) {
        // Expected env is the MD5 of the SDK version string, a dot, the game secret and ".dev".
        return StringUtils.md5("2.4.4.8." + gameSecret + ".dev").equals(env);
    }

    private void runAfterPolls(Runnable runnable) {
        // Polled ids are fetched once and kept in the session, so later calls run at once; on
        // failure the task is dropped after logging.
        if (userContext.getPolledIds() != null) {
            runnable.run();
            return;
        }

        ApiClient.getInstance().getMemberService().getPolledIds("", "")
                .enqueue(new ApiCallback<ApiResponse>() {

                    @Override
                    public void onSuccess(ApiResponse response) {
                        userContext.savePolledIds(response.getData().getPolledIds());
                        runnable.run();
                    }

                    @Override
                    public void onFailed(EventError eventError) {
                        Log.d(TAG, eventError.getMessage());
                    }
                });
    }

    private void openImageChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Lets the user pick several local images or videos; the result returns to the proxy
        // fragment under 1008.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});

        Fragment parent = wgActivity.findProxyFragment();
        parent.startActivityForResult(Intent.createChooser(intent, null), 1008);
    }

    void handlePollResponse(PollResponse response, String triggerCode) {
        if (response.getData() == null) {
            Log.w(TAG, "polls is empty.");
            return;
        }

        // Only the first poll whose trigger code matches is considered; it is skipped if already
        // answered or outside its window, compared in seconds and inclusive at both ends. Example:
        // start 100, end 200, now 200 shows it, now 201 logs closed.
        for (PollData pollData : response.getData().values()) {
            if (pollData.getTriggerCode().equals(triggerCode)) {
                if (userContext.getPolledIds().contains(pollData.getId())) {
                    Log.w(TAG, "poll is done.");
                    return;
                }

                long nowTime = System.currentTimeMillis() / 1000;
                if (nowTime < pollData.getStartDate()
                        || nowTime > pollData.getEndDate()) {
                    Log.w(TAG, "poll is closed.");
                    return;
                }

                wgActivity.showPoll(pollData);
                return;
            }
        }
        Log.w(TAG, "poll is undefine.");
    }

    /**
     * Static nested class, so it holds the listener but no reference to the SDK.
     */
    private static class RequestLogHandler extends Handler {

        private OnRequestListener listener;

        RequestLogHandler(OnRequestListener listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes match logRequest (0) and logResponse (1); other values are ignored.
            switch (msg.what) {
                case 0:
                    listener.onRequest((String) msg.obj);
                    break;
                case 1:
                    listener.onResponse((String) msg.obj);
                    break;
            }
        }
    }

    private void shareUris(Uri[] uris, FacebookCallback<Sharer.Result> callback) {
        ShareMediaContent.Builder builder = new ShareMediaContent.Builder();
        // Used for the chooser result; each URI goes through the same type check as shareMedia.
        for (Uri uri : uris) {
            addMediaFromUri(builder, uri);
        }
        share(builder.build(), callback);
    }

    private void addMediaFromUri(ShareMediaContent.Builder builder, Uri uri) {
        String mimeType;

        // File URIs get their type from the extension, other URIs from the content resolver. Video
        // is tested before image, and an unknown or missing type skips the item with only a log.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            final String fileExtension = FileUtils.getExtension(uri.getLastPathSegment());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        } else {
            mimeType = activity.getContentResolver().getType(uri);
        }

        if (mimeType == null) {
            Log.e(TAG, "choose media type failed");
        } else if (mimeType.contains("video")) {
            builder.addMedium(new ShareVideo.Builder()
                    .setLocalUrl(uri)
                    .build());
        } else if (mimeType.contains("image")) {
            builder.addMedium(new SharePhoto.Builder()
                    .setImageUrl(uri)
                    .build());
        } else {
            Log.e(TAG, "choose media type failed: " + mimeType);
        }
    }

    private void stopScreenRecording() {
        // Stops the service and clears the flag so the next start call begins a new capture flow.
        activity.stopService(new Intent(activity, ScreenRecordService.class));
        screenRecording = false;
    }

    /**
     * Listener type for the share, home and cafe actions.
     */
    public interface OnClickListener {
        void onClick();
    }

    public void addWidget(final int ballSize, final String position, final String dockPosition) {
        Logger.debug("addWidget", ballSize, position, dockPosition);
        // The overlay changes are posted to the UI thread in order: place, size, dock, then
        // expand.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wgActivity.moveFloatButton(position);
                wgActivity.setFloatButtonSize(ballSize);
                wgActivity.setDockPosition(dockPosition);
                wgActivity.expandFloatButton();
            }
        });
    }

    @Deprecated
    public void useMultiRole() {
        Log.d(TAG, "use multi role");
        multiRoleEnabled = true;
    }

    void checkInDevice(LoginType loginType) {
        // Once the session has no access token, a tick cancels the remaining scheduled check-ins
        // instead of sending.
        if (!get().isLogin()) {
            if (timerDisposable != null
                    && !timerDisposable.isDisposed()) {
                timerDisposable.dispose();
            }
            return;
        }

        // The Google ad id arrives asynchronously; the rest runs in that callback and stops if
        // Adjust has no adid yet.
        Adjust.getGoogleAdId(activity, googleAdId -> {
            DeviceIDsBean deviceIDsBean = new DeviceIDsBean();
            deviceIDsBean.setGps_adid(googleAdId);
            deviceIDsBean.setFire_adid(Adjust.getAmazonAdId(activity));
            if (Adjust.getAdid() == null) {
                Log.e(TAG, "adid == null");
                return;
            }
            deviceIDsBean.setAdid(Adjust.getAdid());
            deviceIDsBean.setMac(MacAddressUtil.getMacAddress(activity));
            // MD5 and SHA-1 of the MAC are sent alongside it.
            deviceIDsBean.setMac_md5(StringUtils.md5(deviceIDsBean.getMac()));
            deviceIDsBean.setMac_sha1(StringUtils.sha1(deviceIDsBean.getMac()));
            AdjustAttribution attribution = Adjust.getAttribution();
            String json = "";
            if (attribution != null) {
                Logger.log(attribution.toString());
                try {
                    // Gson rejects NaN doubles by default, so a NaN cost amount is set to null
                    // before serializing; adData stays empty when there is no attribution.
                    if (attribution.costAmount != null
                            && Double.isNaN(attribution.costAmount)) {
                        attribution.costAmount = null;
                    }
                } catch (Throwable t) {
                    Logger.log(t.getMessage());
                    t.printStackTrace();
                }

                Gson gson = new Gson();
                json = gson.toJson(attribution);
            }
            checkInDeviceIds(loginType, deviceIDsBean.toString(), json);
        });
    }

    private void checkInDeviceIds(LoginType loginType, String device, String adData) {
        ApiCallback<BaseResponse> apiCallback = new ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Only a status equal to the OK constant's ordinal marks today's check-in in the
                // session.
                if (response.getStatus() == BaseResponse.RESPONSE.OK.ordinal()) {
                    Log.e(TAG, "checkInDeviceIds Success");
                    userContext.markAccountToday();
                }
            }

            @Override
            public void onFailed(EventError eventError) {
                Log.e(TAG, "checkInDeviceIds Failed " + eventError.getMessage());
            }
        };
        // Guest logins report to the guest endpoint and every other login type to the member
        // endpoint.
        if (loginType == LoginType.Guest) {
            ApiClient.getInstance()
                    .getGuestService()
                    .guestCheckInDeviceId("", "", device, adData)
                    .enqueue(apiCallback);
        } else {
            ApiClient.getInstance()
                    .getMemberService()
                    .memberCheckInDeviceId("", "", device, adData)
                    .enqueue(apiCallback);
        }
    }
}

/*
 * Base delivery layer driven by native code through QDeliveryHelper. It holds login, device and
 * channel state in protected fields and reports the end of init, login, share, gift-code and
 * account-login flows back to native code. Most actions here do nothing or finish at once. For
 * example, init() marks the object as inited and calls the native init callback straight away, and
 * login() and guestLogin() mark the user as logged in with no account step. A subclass that
 * overrides init or login must still call init_finished or login_finished, or the flags stay false
 * and native code is never told.
 */
package cc.dorleno.jsfb.delivery;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cc.dorleno.jsfb.Wow;

public class QDelivery {
    /**
     * Default name returned by deliveryName() unless a subclass changes it.
     */
    protected String _deliveryName = "ywmb";
    protected boolean _isInited = false;
    protected boolean _isLoggedIn = false;
    protected boolean _isForceRelogin = false;
    protected boolean _isLogoDisplayed = false;
    protected boolean _isFromLogout = false;
    protected boolean _hasLogoutBtn = false;
    /**
     * String fields start empty, so the getters return "" rather than null unless a setter is
     * given null.
     */
    protected String _channelID = "";
    protected String _subChannelID = "";
    protected String _deviceUUID = "";
    protected String _nickName = "";
    protected String _sessionId = "";
    protected String _userId = "";
    protected String _errorMessage = "";
    protected String _deviceIMEI = "";

    public String deviceIMEI() { return _deviceIMEI; }
    public String deliveryName() { return _deliveryName; }
    public boolean isInited() { return _isInited; }
    public boolean isLoggedIn() { return _isLoggedIn; }
    public boolean isForceRelogin() { return _isForceRelogin; }
    public boolean isLogoDisplayed() { return _isLogoDisplayed; }
    public boolean hasLogoutBtn() { return _hasLogoutBtn; }
    public String channelID() { return _channelID; }
    public String subChannelID() { return _subChannelID; }
    public String deviceUUID() { return _deviceUUID; }
    public String nickName() { return _nickName; }
    public String sessionId() { return _sessionId; }
    public String userId() { return _userId; }

    public void setDeviceIMEI(String imei) { _deviceIMEI = imei; }
    public void setChannelID(String channelID) { _channelID = channelID; }
    public void setSubChannelID(String subChannelID) { _subChannelID = subChannelID; }
    public void setDeviceUUID(String deviceUUID) { _deviceUUID = deviceUUID; }
    public void setIsLogoDisplayed(boolean isLogoDisplayed) { _isLogoDisplayed = isLogoDisplayed; }
    public void setHasLogoutBtn(boolean hasLogoutBtn) { _hasLogoutBtn = hasLogoutBtn; }
    public void setNickName(String nickName) { _nickName = nickName; }
    public void setSessionID(String sessionId) { _sessionId = sessionId; }
    public void setUserID(String userID) { _userId = userID; }

    /**
     * The type argument is not used; only the message is kept.
     */
    public void setErrorMessage(String errorMessage, int type) {
        _errorMessage = errorMessage;
    }

    public void init() {
        init_finished();
    }
    /**
     * The flag is set before the native call, so native code that checks deliveryIsInited during
     * the callback already sees true.
     */
    public void init_finished() {
        _isInited = true;
        QDeliveryHelper.nativeInitializeFinished();
    }

    public void login() {
        login_finished();
    }

    /**
     * As with init, _isLoggedIn is true before nativeLoginFinished runs.
     */
    public void login_finished() {
        _isLoggedIn = true;
        QDeliveryHelper.nativeLoginFinished();
    }

    public void shareUrl(String url) {}
    /**
     * The URL and media share results go to native code on the calling thread, while image share
     * results are queued through runOnGLThread.
     */
    public void shareUrl_finished(final int type, final String msg) { QDeliveryHelper.nativeShareUrlFinished(type, msg); }

    public void shareMedia() {}
    public void shareMedia_finish(final int type, final String msg) { QDeliveryHelper.nativeShareMediaFinished(type, msg); }

    public void shareImage(final String imagePath) {}
    public void shareImage_finish(final int type, final String msg) {
        // Wow.instance() must be available here, because the native image-share callback is handed
        // to its runOnGLThread rather than called directly.
        Wow.instance().runOnGLThread( new Runnable()
        {
            @Override
            public void run()
            {
                QDeliveryHelper.nativeShareImageFinished(type, msg);
            }
        });
    }

    public void onGiftCodeComplite(String giftcode) {
    }
    /**
     * Passes the gift code and error code to native code unchanged.
     */
    public void onReceivedGiftCode(String giftCode, int errorCode) {
        QDeliveryHelper.nativeReceiveGiftCode(giftCode, errorCode);
    }

    public void closeFloatWindow() {
    }

    public void logout() {
        logout_finished();
    }

    /**
     * Logout only clears the flag; no native callback is made here.
     */
    public void logout_finished() {
        _isLoggedIn = false;
    }

    public void setAppGrade() {

    }
    public void guestLogin() {
        login_finished();
    }

    public void displayLogo() {
        setIsLogoDisplayed(true);
    }

    public void terminate() {
    }
    /**
     * Every capability check in this class returns false, so callers that test them first skip the
     * matching open method, which is empty here anyway.
     */
    public boolean isHasGuestLogin() { return false; }
    public void openFloatWindow(int x, int y) {
    }
    public boolean isHasForum() { return false; }

    public void openForum() {
    }
    public boolean isHasPlatformCenter() { return false; }

    public void openPlatformCenter() {
    }
    public boolean isHasCustomerService() { return false; }

    public void openCustomerService() {
    }

    /**
     * Passes the user info string to native code unchanged.
     */
    public void onYwLoginFinish(String userInfo) {
            QDeliveryHelper.nativeYwLoginFinished(userInfo);
    }

    public void onEvent(int idx) {
    }
    public void reportAdjustData(String eventToken, String event1 ,String event2 ){
    }
    public void onEventWithGameData(int idx, String arg, String arg2, String coinValue, String itemType, String itemValue, String itemNum) {
    }

    public void onEventWithGameData2(int idx, String arg, String arg2, String callerTitle, String levelId, String openTower, String levelTitle, int topLevelNum) {
    }
    public void onEventWithGameDataForJson(String arg1, String arg2) {
    }
    public void onPay(String payInfo) {
    }

    /**
     * Activity lifecycle and result hooks; all are empty in this class.
     */
    public void onActivityStart() {}
    public void onActivityResume() {}
    public void onActivityPause() {}
    public void onActivityStop(){}
    public void onActivityDestroy() {}
    public void onActivityReStart() {}
    public void onActivitySaveInstanceState(Bundle outState) {}
    public void onActivityNewIntent(Intent intent) {}
    public void onActivityConfigurationChanged(Configuration newConfig) {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void setToolBarVisible(boolean visible) {}
}

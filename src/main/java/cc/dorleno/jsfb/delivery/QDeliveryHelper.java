/*
 * Static bridge between native code and the delivery object. Each delivery* method looks up the
 * one QDelivery held by WowApplication and forwards the call to it. The native* declarations are
 * the callbacks QDelivery uses to report results back. Because every lookup goes through
 * WowApplication.instance().delivery(), these methods work only after the application's onCreate
 * has run, since instance() is null before that. A few methods return fixed strings or do nothing
 * instead of forwarding.
 */
package cc.dorleno.jsfb.delivery;

import android.util.Log;

import cc.dorleno.jsfb.WowApplication;

public class QDeliveryHelper {
    /**
     * Always the IxleFen delivery; this is the only place that chooses the subclass.
     */
    public static QDelivery createDeliveryInstance() {
        return new QDeliveryIxleFen();
    }
    /**
     * The state getters read the delivery's current fields on every call; nothing is cached here.
     */
    public static boolean deliveryIsLogoDisplayed() {return WowApplication.instance().delivery().isLogoDisplayed(); }
    public static boolean deliveryIsInited() {return WowApplication.instance().delivery().isInited(); }
    public static boolean deliveryIsLoggedIn() { return WowApplication.instance().delivery().isLoggedIn(); }
    public static boolean deliveryIsForceRelogin() { return WowApplication.instance().delivery().isForceRelogin(); }
    public static boolean deliveryHasLogoutBtn(){ return WowApplication.instance().delivery().hasLogoutBtn(); }
    public static String deviveryChannelID() { return WowApplication.instance().delivery().channelID(); }
    public static String deviverySubChannelID() { return WowApplication.instance().delivery().subChannelID(); }
    public static String deviveryDeviceUUID() { return WowApplication.instance().delivery().deviceUUID(); }

    public static String deliveryNickName() { return WowApplication.instance().delivery().nickName(); }
    public static String deliverySessionId() { return WowApplication.instance().delivery().sessionId(); }
    public static String deliveryUserId() { return WowApplication.instance().delivery().userId(); }
    public static String deliveryName()
    {
        return  WowApplication.instance().delivery().deliveryName();
    }

    public static String deviveryDeviceIMEI() {
        return WowApplication.instance().delivery().deviceIMEI();
    }

    /**
     * The extend methods return fixed text whatever delivery is in use.
     */
    public static String deliveryExtend()
    {
        return "no delivery extend";
    }

    public static String deliveryExtend2()
    {
        return "no delivery extend2";
    }

    public static String deliveryExtend3()
    {
        return "no delivery extend3";
    }

    public static String deliveryExtend4()
    {
        return "no delivery extend4";
    }

    /**
     * Does nothing; the userId argument is ignored.
     */
    public static void deliverySetBuglyTag(int userId) {

    }

    public static void deliveryInit()
    {
        // With the base init(), nativeInitializeFinished runs before deliveryInit returns, so
        // native code gets its callback inside its own call.
        WowApplication.instance().delivery().init();
    }

    public static void deliveryLogin()
    {
        // The base login() likewise calls nativeLoginFinished before this method returns.
        WowApplication.instance().delivery().login();
    }

    public static void deliveryLogout()
    {
        // The base logout() only clears the logged-in flag and sends no native callback.
        WowApplication.instance().delivery().logout();
    }

    public static void deliveryTerminate() { WowApplication.instance().delivery().terminate(); }

    public static void deliveryOnEvent(int idx)
    {
        WowApplication.instance().delivery().onEvent(idx);
    }

    /**
     * The base onPay does nothing, so payment has an effect only in a subclass that overrides it.
     */
    public static void deliveryPay(String payInfo) { WowApplication.instance().delivery().onPay(payInfo); }
    public static void deliveryShareUrl(String url) {
        WowApplication.instance().delivery().shareUrl(url);
    }
    public static void deliveryShareMedia() {
        WowApplication.instance().delivery().shareMedia();
    }
    public static void deliverySetAppGrade() {
        WowApplication.instance().delivery().setAppGrade();
    }

    public static void deliveryShareImage(final String imagePath)
    {
        WowApplication.instance().delivery().shareImage(imagePath);
    }

    public static void deliveryReportAdjustData(String eventToken, String event1, String event2)
    {

        WowApplication.instance().delivery().reportAdjustData(eventToken, event1, event2);
    }

    public static void deliveryOnGiftCodeComplite(String giftCode) {
        // The gift code is logged at error level before it is forwarded; the base
        // onGiftCodeComplite does nothing.
        Log.e("DldlWowActivity", "deliveryOnGiftCodeComplite params:" + giftCode);
        WowApplication.instance().delivery().onGiftCodeComplite(giftCode);
    }

    public static void deliveryOnEventWithGameDataForJson(String arg1, String arg2) {
        WowApplication.instance().delivery().onEventWithGameDataForJson(arg1, arg2);
    }

    public static void deliveryOnEventWithGameData(int idx, String arg, String arg2, String coinValue, String itemType, String itemValue, String itemNum) {
        WowApplication.instance().delivery().onEventWithGameData(idx, arg, arg2, coinValue, itemType, itemValue, itemNum);
    }

    public static void deliveryOnEventWithGameData2(int idx, String arg, String arg2, String callerTitle, String levelId, String openTower, String levelTitle, int topLevelNum) {
        WowApplication.instance().delivery().onEventWithGameData2(idx, arg, arg2, callerTitle, levelId, openTower, levelTitle, topLevelNum);
    }

    /**
     * Does nothing, so the logo flag set by deliveryDisplayLogo is never cleared through this
     * class.
     */
    public static void deliveryCloseLogo() {

    }

    public static void deliveryDisplayLogo() { WowApplication.instance().delivery().displayLogo(); }

    public static boolean deliveryIsHasGuestLogin() { return WowApplication.instance().delivery().isHasGuestLogin(); }

    /**
     * The base guestLogin goes through login_finished, so it also sets the logged-in flag and
     * calls nativeLoginFinished.
     */
    public static void deliveryGuestLogin() {
        WowApplication.instance().delivery().guestLogin();
    }

    public static void deliveryOpenFloatWindow(int x, int y) {
        WowApplication.instance().delivery().openFloatWindow(x, y);
    }

    public static void deliveryCloseFloatWindow() {
        WowApplication.instance().delivery().closeFloatWindow();
    }

    public static boolean deliveryIsHasForum() { return WowApplication.instance().delivery().isHasForum(); }

    public static void deliveryOpenForum() {
        WowApplication.instance().delivery().openForum();
    }

    public static boolean deliveryIsHasPlatformCenter() { return WowApplication.instance().delivery().isHasPlatformCenter(); }

    public static void deliveryOpenPlatformCenter() {
        WowApplication.instance().delivery().openPlatformCenter();
    }

    public static boolean deliveryIsHasCustomerService() { return WowApplication.instance().delivery().isHasCustomerService(); }

    public static void deliveryOpenCustomerService() {
        WowApplication.instance().delivery().openCustomerService();
    }

    /**
     * These account and pay entry points are empty here and do not reach the delivery object.
     */
    public static void ywLogin(){}
    public static void ywLoginOut(){}
    public static void ywPay(String productId, String price, String orderId, String extra){}
    public static void ywEventData(String arg1, String arg2){}


    /**
     * These are implemented in a native library, which must be loaded before any of them is
     * called, or the JVM throws UnsatisfiedLinkError.
     */
    public native static void nativeInitializeFinished();
    public native static void nativeLoginFinished();
    public native static void nativeReceiveErrorCode(int errorCode, int type);
    public native static void nativeShareUrlFinished(final int errorCode, final String error);
    public native static void nativeShareMediaFinished(final int errorCode, final String error);
    public native static void nativeShareImageFinished(final int errorCode, final String error);
    public native static void nativeReceiveGiftCode(final String giftCode, int errorCode);
    public native static void nativeYwLoginFinished(String userInfo);
    public native static void nativeLogoutFinished();
}

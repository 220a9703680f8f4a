/*
 * Holds the process-wide login, real-name and recharge state as static fields with plain getters
 * and setters, so every caller in the process reads and writes one shared copy until it is
 * overwritten. The user id, recharge info, game id and open id start as empty strings, while
 * token, age and adult flag start as null and both booleans start false. On creation the
 * application runs its parent's setup and then registers itself as the context kept by YwConfig's
 * shared instance.
 */
package com.ixlefen;

import com.yw.game.sdk.YwConfig;
import com.yw.game.sdk.utils.Utils;
import com.yw.game.union.ChannelApplication;

/**
 * 保存渠道登录、实名认证等信息的Application
 */
public class YWCommonApplication extends ChannelApplication {

    /**
     * 当前登录用户id
     */
    private static String channelUserId = "";

    /**
     * 充值信息
     */
    private static String chargeInfo = "";

    /**
     * 当前sdk的游戏id
     */
    private static String gameId = "";

    /**
     * 当前用户的openId
     */
    private static String openId = "";

    /**
     * 游戏的token
     */
    private static String token;

    /**
     * 当前游戏的实名认证状态，true为认证，false为未认证
     */
    private static boolean isRealName;

    /**
     * 游戏中的用户分龄
     */
    private static String age;

    /**
     * 当前游戏用户是否成年
     */
    private static String isAdult;

    /**
     * 当前是否是游客的状态
     */
    private static boolean isVisitor;

    /**
     * Stays false until setIsRealName is called, so an unverified user and a state that was never
     * set look the same.
     */
    public static boolean isIsRealName() {
        return isRealName;
    }

    public static void setIsRealName(boolean isRealName) {
        YWCommonApplication.isRealName = isRealName;
    }

    /**
     * Returns null until setToken is called, unlike the id fields, which default to an empty
     * string.
     */
    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        YWCommonApplication.token = token;
    }

    public static String getAge() {
        return age;
    }

    public static void setAge(String age) {
        YWCommonApplication.age = age;
    }

    public static String getIsAdult() {
        return isAdult;
    }

    public static void setIsAdult(String isAdult) {
        YWCommonApplication.isAdult = isAdult;
    }

    public static String getGameId() {
        return gameId;
    }

    /**
     * YWCommonSDK.init writes the "gameId" value from its init JSON here, or an empty string when
     * that key is missing.
     */
    public static void setGameId(String gameId) {
        YWCommonApplication.gameId = gameId;
    }

    public static String getOpenId() {
        return openId;
    }

    public static void setOpenId(String openId) {
        YWCommonApplication.openId = openId;
    }

    public static boolean getIsVisitor() {
        return isVisitor;
    }

    public static void setIsVisitor(boolean isVisitor) {
        YWCommonApplication.isVisitor = isVisitor;
    }

    public static String getChannelUserId() {
        return channelUserId;
    }

    public static void setChannelUserId(String channelUserId) {
        YWCommonApplication.channelUserId = channelUserId;
    }

    public static String getChargeInfo() {
        return chargeInfo;
    }

    public static void setChargeInfo(String chargeInfo) {
        YWCommonApplication.chargeInfo = chargeInfo;
    }

    @Override
    public void onCreate() {
        // The parent's onCreate runs first, before this Application is handed to YwConfig.
        super.onCreate();

        Utils.getMetaBoolean(this, "yw_debug_mode");

        // Later code can reach the Application context through YwConfig's shared instance.
        YwConfig.getInstance().setContext(this);
    }
}

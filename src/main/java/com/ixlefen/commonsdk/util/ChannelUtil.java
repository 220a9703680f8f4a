/*
 * Tells whether the channel type from ChannelSDKUtils is the official type or the ad type. equals
 * is called on the constant, so a null type gives false rather than an exception.
 */
package com.ixlefen.commonsdk.util;

import android.content.Context;

import com.yw.game.sdk.utils.ChannelSDKUtils;

/**
 * 渠道类型（渠道配置中的channelType）
 */
public class ChannelUtil {
    // 官包
    private static final String TYPE_OFFICIAL = "official";
    // 广告渠道（投放广告用的官包）
    private static final String TYPE_AD_OFFICIAL = "ad";

    public static boolean isOfficial(Context context) {
        return TYPE_OFFICIAL.equals(ChannelSDKUtils.getChannelType(context));
    }

    public static boolean isADOfficial(Context context) {
        return TYPE_AD_OFFICIAL.equals(ChannelSDKUtils.getChannelType(context));
    }
}

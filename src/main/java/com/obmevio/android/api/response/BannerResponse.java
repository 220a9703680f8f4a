/*
 * Gson model of the banners reply; the list starts empty, so a reply without a "banners" key
 * yields an empty list rather than null.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The banners of a game.
 */
public class BannerResponse {

    @SerializedName("banners")
    private List<BannerItem> banners = new ArrayList<>();

    public List<BannerItem> getBanners() {
        return banners;
    }
}

/*
 * Gson model of a banner, holding an image, a link URL and start and end values kept as raw
 * strings. It is Serializable, so it can travel in a Bundle or an Intent.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerItem implements Serializable {

    @SerializedName("image")
    private String image;

    @SerializedName("url")
    private String url;

    @SerializedName("start_at")
    private String startAt;

    @SerializedName("end_at")
    private String endAt;

    public BannerItem() {

    }

    public String getEndAt() {
        return endAt;
    }

    public String getImage() {
        return image;
    }

    public String getStartAt() {
        return startAt;
    }

    public String getUrl() {
        return url;
    }
}

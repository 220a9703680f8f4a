package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A product of the bonus shop: its price in points, the lowest level allowed to buy it and how
 * many one player may buy.
 */
public class ProductItem implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("image")
    private String image;

    @SerializedName("points")
    private String points;

    @SerializedName("min_level")
    private int min_level;

    @SerializedName("max")
    private int max;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getPoints() {
        return points;
    }

    public int getMin_level() {
        return min_level;
    }

    public int getMax() {
        return max;
    }
}

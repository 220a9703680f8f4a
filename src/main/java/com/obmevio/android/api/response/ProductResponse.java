/*
 * Gson model holding a game shop URL and a list of products, Serializable so it can be passed in a
 * Bundle.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProductResponse implements Serializable {

    @SerializedName("game_shop_url")
    private String url;

    @SerializedName("products")
    private List<ProductItem> products;

    public ProductResponse() {
    }

    public List<ProductItem> getProducts() {
        return products;
    }

    public String getUrl() {
        return url;
    }
}

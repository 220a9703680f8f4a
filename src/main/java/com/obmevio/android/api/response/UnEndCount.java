package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the player may open a support question (isOpen 0: no).
 */
public class UnEndCount {

    @SerializedName("is_open")
    private int isOpen;

    public int getIsOpen() {
        return isOpen;
    }
}

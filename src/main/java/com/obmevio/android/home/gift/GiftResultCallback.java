package com.obmevio.android.home.gift;

/**
 * Given to the game on a gift click: the code entered, the current role, and where the game's
 * result text goes.
 */
public interface GiftResultCallback {
    String getGiftCode();

    String getRoleId();

    String getRoleName();

    String getServerCode();

    void setResult(String result);
}

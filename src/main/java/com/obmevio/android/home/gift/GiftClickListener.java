package com.obmevio.android.home.gift;

/**
 * Told when the player sends a gift code.
 */
public interface GiftClickListener {
    void onSendClick(GiftResultCallback callback);
}

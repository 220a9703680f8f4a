package com.obmevio.android.auth;

/**
 * Told when the player picks guest login; the game answers with setGuestId.
 */
public interface GuestLoginClickListener {
    void onClick(GuestIdCallback callback);
}

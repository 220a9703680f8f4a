package com.obmevio.android.auth;

/**
 * Where the game hands back the guest id it keeps.
 */
public interface GuestIdCallback {
    void setGuestId(String guestId);
}

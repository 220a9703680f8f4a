package com.obmevio.android.home.bind;

/**
 * The game's answer to a bind request.
 */
public interface BindResultCallback {
    void setBindResult(boolean success);
}

package com.obmevio.android.home.bind;

/**
 * Told when a guest account is bound to a member account; answers through the callback.
 */
public interface BindAccountListener {
    void onBindAccount(String accountFrom, String tokenFrom, String tokenTo, BindResultCallback callback);
}

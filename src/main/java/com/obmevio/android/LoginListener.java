package com.obmevio.android;

import com.obmevio.android.api.response.ApiResponse;

/**
 * Told when the login screen ends with a login.
 */
public interface LoginListener {
    void onLoginSuccess(ApiResponse response);
}

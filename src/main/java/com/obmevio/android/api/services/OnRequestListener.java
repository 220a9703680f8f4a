package com.obmevio.android.api.services;

/**
 * Receives the request and response log lines.
 */
public interface OnRequestListener {
    void onRequest(String request);

    void onResponse(String response);
}

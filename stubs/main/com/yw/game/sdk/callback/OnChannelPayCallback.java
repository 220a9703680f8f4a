// Stand-in for the union framework (com.yw.game), outside code no registry serves: only the members the app calls.
package com.yw.game.sdk.callback;

public interface OnChannelPayCallback {
    void onSuccess(String result);

    void onFailed(String message);

    void onCanceled(String message);
}

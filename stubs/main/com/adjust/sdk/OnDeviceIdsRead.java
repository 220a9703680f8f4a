// Stand-in for the Adjust SDK's callback for Adjust.getGoogleAdId (com.adjust.sdk).
package com.adjust.sdk;

public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}

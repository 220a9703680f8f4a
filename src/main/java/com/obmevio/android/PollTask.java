/*
 * When run, requests the polls for the SDK's game code; the PollCallback it enqueues carries this
 * task's trigger code back to the SDK.
 */
package com.obmevio.android;

import api.ApiClient;

class PollTask implements Runnable {

    final WGSDK sdk;
    final String triggerCode;

    PollTask(WGSDK sdk, String triggerCode) {
        this.sdk = sdk;
        this.triggerCode = triggerCode;
    }

    @Override
    public void run() {
        ApiClient.getInstance().getResourceService()
                .getPoll(sdk.getGameCode())
                .enqueue(new PollCallback(this));
    }
}

/*
 * Receives the result of the poll request that PollTask enqueues: on success it hands the response
 * and the task's trigger code to the SDK for matching, and on failure it only logs the message.
 */
package com.obmevio.android;

import android.util.Log;

import com.obmevio.android.api.response.PollResponse;
import app.network.call.ApiCallback;
import com.obmevio.android.event.EventError;

class PollCallback implements ApiCallback<PollResponse> {

    final PollTask pollTask;

    PollCallback(PollTask pollTask) {
        this.pollTask = pollTask;
    }

    @Override
    public void onSuccess(PollResponse response) {
        pollTask.sdk.handlePollResponse(response, pollTask.triggerCode);
    }

    @Override
    public void onFailed(EventError eventError) {
        Log.d(WGSDK.TAG, eventError.getMessage());
    }
}

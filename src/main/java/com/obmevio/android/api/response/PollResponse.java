package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The poll file of a game: its polls keyed by poll id.
 */
public class PollResponse {

    @SerializedName("data")
    private Map<String, PollData> data;

    public Map<String, PollData> getData() {
        return data;
    }
}

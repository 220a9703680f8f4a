package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * The texts of the terms of service and the privacy policy.
 */
public class PolicyResponse {

    @SerializedName("agreement")
    private String agreement;

    @SerializedName("policy")
    private String policy;

    public String getAgreement() {
        return agreement;
    }

    public String getPolicy() {
        return policy;
    }
}

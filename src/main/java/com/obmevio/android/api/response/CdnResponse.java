/*
 * Gson model of a configuration payload: an environment, policy and bulletin versions, a share
 * URL, menu ids, flags, a cache entry and member-center URLs. Any field missing from the JSON
 * stays null, 0 or false.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CdnResponse {

    @SerializedName("env")
    private String env;

    @SerializedName("env_aos")
    private String envAos;

    @SerializedName("policy_version")
    private int policyVersion;

    @SerializedName("bulletin_version")
    private int bulletinVersion;

    @SerializedName("facebook_share_url")
    private String facebookShareUrl;

    @SerializedName("menu")
    private List<Integer> menu;

    @SerializedName("bulletin")
    private boolean bulletin;

    @SerializedName("cache")
    private CacheEntity cache;

    @SerializedName("log")
    private boolean log;

    @SerializedName("lucky_cat")
    private boolean lucky_cat;

    @SerializedName("multi_role")
    private boolean multiRole;

    /**
     * The two member-center fields are public and have no getters, so callers read them directly.
     */
    @SerializedName("member_center_url")
    public String member_center_url;

    @SerializedName("membert_center_redirect_url")
    public String membert_center_redirect_url;

    public CdnResponse() {
    }

    public int getBulletinVersion() {
        return bulletinVersion;
    }

    public CacheEntity getCache() {
        return cache;
    }

    public String getEnv() {
        // env_aos takes precedence. With env "a" and envAos "b" the result is "b"; only when
        // envAos is null is "a" returned, and even an empty envAos wins.
        return envAos == null ? env : envAos;
    }

    public String getFacebookShareUrl() {
        return facebookShareUrl;
    }

    public List<Integer> getMenu() {
        return menu;
    }

    public int getPolicyVersion() {
        return policyVersion;
    }

    public boolean isBulletin() {
        return bulletin;
    }

    public boolean isLog() {
        return log;
    }

    public boolean isLucky_cat() {
        return lucky_cat;
    }

    public boolean isMultiRole() {
        return multiRole;
    }

    /**
     * Sets only env, so getEnv() still returns envAos whenever envAos is set.
     */
    public void setEnv(String env) {
        this.env = env;
    }

    /**
     * The "cache" object: the time of the last purchase the server knows of.
     */
    public static class CacheEntity {

        @SerializedName("purchase")
        private long purchase;

        public long getPurchase() {
            return purchase;
        }
    }
}

/*
 * Stores PayBean purchase details as JSON in a private SharedPreferences file under each bean's
 * uuid, so a later purchase callback can recover the server and role data from the uuid alone.
 * savePayBean writes with Gson, and getPayBean checks a static in-memory cache before parsing
 * stored JSON. PayBean is a chainable builder whose ensureUuid() has to run before saving so the
 * key is set.
 */
package com.obmevio.android.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.obmevio.android.WGSDK;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class PayDataStore {

    static PayDataStore instance;
    Context context;
    SharedPreferences preferences;

    private PayDataStore(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("pay_data", Context.MODE_PRIVATE);

    }

    /**
     * Created lazily on first use without locking, from the activity WGSDK holds at that moment.
     */
    public static PayDataStore getInstance() {
        if (instance == null) {
            instance = new PayDataStore(WGSDK.get().getActivity());
        }
        return instance;
    }

    public PayDataStore savePayBean(PayBean payBean) {
        if (payBean == null) {
            return this;
        }
        Gson gson = new Gson();
        // apply() updates the in-memory preferences at once and writes to disk in the background;
        // the cache below is not touched here.
        preferences.edit()
                .putString(payBean.uuid, gson.toJson(payBean))
                .apply();
        return this;
    }

    /**
     * Static and filled only by getPayBean, so a uuid that has been read once keeps returning that
     * object even if the same uuid is saved again later.
     */
    static final HashMap<String, PayBean> payBeanCache = new HashMap<>();

    public PayBean getPayBean(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        PayBean payBean = payBeanCache.get(uuid);
        if (payBean != null) {
            return payBean;
        }
        Gson gson = new Gson();
        // A uuid with no stored entry reads as an empty string, and whatever Gson makes of it is
        // cached too.
        String json = preferences.getString(uuid, "");
        payBean = gson.fromJson(json, PayBean.class);
        payBeanCache.put(uuid, payBean);
        return payBean;
    }

    public static class PayBean {

        public PayBean setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        @SerializedName("serverCode")
        String serverCode;

        @SerializedName("roleId")
        String roleId;

        @SerializedName("roleName")
        String roleName;

        @SerializedName("productId")
        String productId;

        @SerializedName("productType")
        public String productType = "inapp";

        /**
         * Serialized under the key consumables; defaults to true.
         */
        @SerializedName("consumables")
        boolean consumable = true;

        @SerializedName("gameInfo")
        String gameInfo;

        @SerializedName("oldProductIds")
        List<String> oldProductIds;

        @SerializedName("uuid")
        String uuid;

        /**
         * Keeps an existing uuid. Otherwise it builds a random UUID of 36 characters plus
         * _serverCode_roleId and cuts the result to 64 characters. With serverCode s1 and a
         * 30-character roleId the length is 36+1+2+1+30 = 70, so the last 6 characters of roleId
         * are dropped. A null serverCode or roleId appears as the text null.
         */
        public PayBean ensureUuid() {
            if (uuid != null) {
                return this;
            }
            uuid = UUID.randomUUID().toString() + "_" + serverCode + "_" + roleId;
            if (uuid.length() > 64) {
                uuid = uuid.substring(0, 64);
            }
            return this;
        }

        /**
         * True for subs products or beans marked non-consumable; the defaults inapp and true give
         * false.
         */
        public boolean isNonConsumable() {
            return productType.equalsIgnoreCase("subs") || !consumable;
        }

        public PayBean setRoleId(String roleId) {
            this.roleId = roleId;
            return this;
        }

        public PayBean setRoleName(String roleName) {
            this.roleName = roleName;
            return this;
        }

        public PayBean setServerCode(String serverCode) {
            this.serverCode = serverCode;
            return this;
        }

        @Override
        public String toString() {
            return "PayBean{" +
                    "serverCode='" + serverCode + '\'' +
                    ", roleId='" + roleId + '\'' +
                    ", roleName='" + roleName + '\'' +
                    ", productId='" + productId + '\'' +
                    ", productType='" + productType + '\'' +
                    ", consumables=" + consumable +
                    ", gameInfo='" + gameInfo + '\'' +
                    ", oldProductIds=" + oldProductIds +
                    ", uuid='" + uuid + '\'' +
                    '}';
        }

        public PayBean setGameInfo(String gameInfo) {
            this.gameInfo = gameInfo;
            return this;
        }

        public PayBean setProductId(String productId) {
            this.productId = productId;
            return this;
        }
    }
}

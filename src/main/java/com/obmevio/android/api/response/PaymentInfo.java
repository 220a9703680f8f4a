/*
 * Gson model of one payment record, covering exchange status, finish time, order ids, amounts and
 * the server code. It is Serializable, and getMoney() builds a display string from the amount
 * fields.
 */
package com.obmevio.android.api.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentInfo implements Serializable {

    @SerializedName("exchange_status")
    private int exchangeStatus;

    @SerializedName("exchange_finished_date")
    private long exchangeFinishedDate;

    @SerializedName("order_id")
    private String orderId;

    @SerializedName("twd_money")
    private String twdMoney;

    @SerializedName("local_currency")
    private String local_currency;

    @SerializedName("local_pay_amount")
    private String local_pay_amount;

    @SerializedName("server_code")
    private String serverCode;

    @SerializedName("order_pay_id")
    private String orderPayId;

    public PaymentInfo() {
    }

    public long getExchangeFinishedDate() {
        return exchangeFinishedDate;
    }

    public int getExchangeStatus() {
        return exchangeStatus;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getMoney() {
        // Example: local_currency "USD" and local_pay_amount "3.99" give "USD 3.99". If either is
        // null or empty, the result is twdMoney plus " NTD", e.g. "100 NTD", and a null twdMoney
        // gives "null NTD".
        if (!TextUtils.isEmpty(this.local_currency) && !TextUtils.isEmpty(this.local_pay_amount)) {
            return this.local_currency + " " + local_pay_amount;
        } else {
            return twdMoney + " NTD";
        }
    }

    public String getServerCode() {
        return serverCode;
    }

    public String getOrderPayId() {
        return orderPayId;
    }
}

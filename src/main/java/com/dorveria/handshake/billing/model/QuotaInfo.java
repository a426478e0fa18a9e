/*
 * Gson-mapped balance and quota reply in which only balance has a getter.
 */
package com.dorveria.handshake.billing.model;

import com.google.gson.annotations.SerializedName;

public class QuotaInfo {

    @SerializedName("balance")
    private Integer balance;

    @SerializedName("quota")
    private Integer quota;

    @SerializedName("quota_reason")
    private String quotaReason;

    /**
     * Returns null, not zero, when the reply has no balance key.
     */
    public Integer getBalance() {
        return balance;
    }
}

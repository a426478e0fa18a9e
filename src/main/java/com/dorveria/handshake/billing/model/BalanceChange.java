/*
 * Gson-mapped billing reply that pairs a transaction id with balance and quota values. Gson fills
 * the private fields by reflection through the @SerializedName keys and leaves any missing key
 * null.
 */
package com.dorveria.handshake.billing.model;

import com.google.gson.annotations.SerializedName;

public class BalanceChange {

    // 交易 ID
    @SerializedName("transaction_id")
    private String transactionId;

    // 余额
    @SerializedName("balance")
    private Integer balance;

    // 配额
    @SerializedName("quota")
    private Integer quota;

    // 配额原因
    @SerializedName("quota_reason")
    private String quotaReason;
}

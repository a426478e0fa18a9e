/*
 * Gson-mapped transaction history entry. The dates stay as the raw strings from the JSON with no
 * parsing, and operate_fee is a boxed Integer that is null when its key is missing.
 */
package com.dorveria.handshake.billing.model;

import com.google.gson.annotations.SerializedName;

public class TransactionRecord {

    // 交易渠道
    @SerializedName("client")
    private String client;

    // 创建时间
    @SerializedName("date_created")
    private String dateCreated;

    // 更新时间
    @SerializedName("date_updated")
    private String dateUpdated;

    // 操作数额
    @SerializedName("operate_fee")
    private Integer operateFee;

    // 交易类型
    @SerializedName("operate_type")
    private String operateType;

    // 交易 ID
    @SerializedName("transaction_id")
    private String transactionId;

}

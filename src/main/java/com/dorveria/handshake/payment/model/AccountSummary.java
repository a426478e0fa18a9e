/*
 * Totals for one user's account: income, outcome and balance as primitive ints, plus created and
 * updated time strings. Because these fields are primitives, a missing key reads as 0, not null.
 */
package com.dorveria.handshake.payment.model;

import com.google.gson.annotations.SerializedName;

public final class AccountSummary {
    // 用户id
    @SerializedName("user_id")
    private int userId;
    // 总收入
    @SerializedName("income")
    private int income;
    // 总支出
    @SerializedName("outcome")
    private int outcome;
    // 余额
    @SerializedName("balance")
    private int balance;
    // 创建时间
    @SerializedName("date_created")
    private String dateCreated;
    // 更新时间
    @SerializedName("date_updated")
    private String dateUpdated;
}

/*
 * One payment record for a user: int id, user id and amount, a status string, and creation and
 * update times. Missing int keys read as 0.
 */
package com.dorveria.handshake.payment.model;

import com.google.gson.annotations.SerializedName;

public final class PaymentRecord {
    // 记录ID
    @SerializedName("id")
    private int id;
    // 用户ID
    @SerializedName("user_id")
    private int userId;
    // 金额
    @SerializedName("amount")
    private int amount;
    // 状态
    @SerializedName("status")
    private String status;
    // 创建时间
    @SerializedName("date_created")
    private String dateCreated;
    // 更新时间
    @SerializedName("date_updated")
    private String dateUpdated;
}

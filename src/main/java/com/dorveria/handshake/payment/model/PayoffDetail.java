/*
 * One ledger entry of a user's account, classified by its type field and linked to an order, a
 * payoff record and a meet group. The payoff_* fields carry the withdrawal's status, comment and
 * timestamps, and the receipt_* fields describe the receiving account. Int fields such as payoffId
 * and zhiUserId read as 0 when absent, so 0 cannot be told apart from a missing link.
 */
package com.dorveria.handshake.payment.model;

import com.google.gson.annotations.SerializedName;

public final class PayoffDetail {
    // 流水ID
    @SerializedName("id")
    private int id;
    // 用户ID
    @SerializedName("user_id")
    private int userId;
    // 流水类型
    @SerializedName("type")
    private String type;
    // 金额
    @SerializedName("amount")
    private int amount;
    // 订单ID
    @SerializedName("order_id")
    private String orderId;
    // 提现记录ID
    @SerializedName("payoff_id")
    private int payoffId;
    @SerializedName("zhi_id")
    private String zhiId;
    @SerializedName("zhi_user_id")
    private int zhiUserId;
    @SerializedName("meet_group_id")
    private String meetGroupId;
    // 流水创建时间
    @SerializedName("date_created")
    private String dateCreated;
    // 提现状态
    @SerializedName("payoff_status")
    private String payoffStatus;
    // 提现备注
    @SerializedName("payoff_comment")
    private String payoffComment;
    // 收款账户类型
    @SerializedName("receipt_type")
    private String receiptType;
    /**
     * Receiving account number and holder name, paired with receipt_type above.
     */
    @SerializedName("receipt_account")
    private String receiptAccount;
    @SerializedName("receipt_account_name")
    private String receiptAccountName;
    @SerializedName("meet_seller_realname")
    private String meetSellerRealname;
    @SerializedName("meet_bull_realname")
    private String meetBullRealname;
    @SerializedName("meet_status")
    private String meetStatus;
    @SerializedName("zhi_user_realname")
    private String zhiUserRealname;
    // 是否显示红点
    @SerializedName("has_reddot")
    private boolean hasReddot;
    // 提现操作创建时间
    @SerializedName("payoff_date_created")
    private String payoffDateCreated;
    // 提现操作更新时间
    @SerializedName("payoff_date_updated")
    private String payoffDateUpdated;
    @SerializedName("meet_topic_type")
    private String meetTopicType;

}

/*
 * Snapshot of an order's refund-related state: which role last applied for a refund, the order and
 * review status strings, and the appointment flag. Each is null if absent.
 */
package com.dorveria.handshake.network.model3;

import com.google.gson.annotations.SerializedName;

public class RefundStatus {
    //  最近申请退款的角色
    @SerializedName("latest_role_apply_refund")
    private String latestRoleApplyRefund;
    //  订单当前状态
    @SerializedName("status")
    private String status;
    //  举报状态
    @SerializedName("review_status")
    private String reviewStatus;
    //  是否为预约订单
    @SerializedName("is_appointment")
    private Boolean isAppointment;
}

/*
 * Gson-mapped holder of one integer read from clock_send_coupon_num.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class ClockCouponInfo {
    @SerializedName("clock_send_coupon_num")
    private Integer clockSendCouponNum;
}

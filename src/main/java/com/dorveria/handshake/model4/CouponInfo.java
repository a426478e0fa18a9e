/*
 * Gson fills two coupon counts and one permission flag from snake_case keys. With no accessors,
 * only reflection reads them.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class CouponInfo {

    @SerializedName("send_coupon_num")
    private Integer sendCouponNum;

    @SerializedName("crowd_coupon_num")
    private Integer crowdCouponNum;

    @SerializedName("is_allowed_to_clock")
    private Boolean isAllowedToClock;
}

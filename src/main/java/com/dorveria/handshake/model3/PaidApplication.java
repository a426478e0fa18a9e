/*
 * An application entry holding a gift value, a top-gift flag, a paid-apply flag, a status, the
 * user id and a nested UserInfo.
 */
package com.dorveria.handshake.model3;

import com.google.gson.annotations.SerializedName;

public class PaidApplication {
    @SerializedName("gift_value")
    private Integer giftValue;

    @SerializedName("is_gift_top")
    private Boolean isGiftTop;

    @SerializedName("is_paid_apply")
    private Boolean isPaidApply;

    @SerializedName("status")
    private String status;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("user_info")
    private UserInfo userInfo;

    public Integer getGiftValue() {
        return giftValue;
    }

    /**
     * Both flags are Boolean wrappers, and each getter returns null when its key is absent from
     * the JSON.
     */
    public Boolean getIsGiftTop() {
        return isGiftTop;
    }

    public Boolean getIsPaidApply() {
        return isPaidApply;
    }

    public String getUserId() {
        return userId;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}

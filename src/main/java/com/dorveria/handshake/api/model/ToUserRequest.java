package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body targeting a specific user.
 */
public class ToUserRequest {
    @SerializedName("to_user_id")
    private String toUserId;

    /**
     * Left unset, the field is null and Gson omits it by default.
     */
    public void setToUserId(String v) { this.toUserId = v; }
}

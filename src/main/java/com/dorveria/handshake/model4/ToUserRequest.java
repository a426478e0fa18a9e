/*
 * Names a target user by id and by display name for Gson. Both fields have setters and no getters,
 * so values only go in.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class ToUserRequest {

    @SerializedName("to_user_id")
    private String toUserId;

    @SerializedName("to_user_name")
    private String toUserName;

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }
}

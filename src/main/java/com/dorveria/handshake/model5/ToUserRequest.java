/*
 * Request body carrying one target user id, written by Gson as to_user_id.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class ToUserRequest {
    @SerializedName("to_user_id")
    private String toUserId;

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }
}

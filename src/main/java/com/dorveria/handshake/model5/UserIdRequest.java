/*
 * Request body carrying one user id string, set through setUserId.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class UserIdRequest {
    @SerializedName("user_id")
    private String userId;

    public void setUserId(String userId) { this.userId = userId; }
}

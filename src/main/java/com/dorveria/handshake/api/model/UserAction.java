package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for an action towards another user.
 */
public class UserAction {
    @SerializedName("to_user_id")
    private String toUserId;

    /**
     * Free-form string; this class does not check which actions are valid.
     */
    @SerializedName("action")
    private String action;

    public void setAction(String a) { this.action = a; }
    public void setToUserId(String u) { this.toUserId = u; }
}

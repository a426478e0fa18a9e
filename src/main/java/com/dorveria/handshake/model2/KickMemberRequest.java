/*
 * Gson body for the PUT on a study room's members list. The op string and the id of the user to
 * remove are filled through the two setters before the call.
 */
package com.dorveria.handshake.model2;

import com.google.gson.annotations.SerializedName;

/**
 * 踢人请求
 */
public class KickMemberRequest {
    @SerializedName("op")
    private String op;
    
    @SerializedName("kick_user_id")
    private String kickUserId;
    public void setOp(String op) { this.op = op; }
    public void setKickUserId(String kickUserId) { this.kickUserId = kickUserId; }
}

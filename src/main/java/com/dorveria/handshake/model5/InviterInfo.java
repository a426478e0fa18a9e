/*
 * Carries only an inviter's nickname, which Gson binds to the user_nickname key.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class InviterInfo {
    @SerializedName("user_nickname")
    private String userNickname;
}

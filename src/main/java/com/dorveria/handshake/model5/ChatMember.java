/*
 * Gson fills from, nickname and user id from JSON; the class offers no accessors.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class ChatMember {
    @SerializedName("from")
    private String from;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("user_id")
    private String userId;
}

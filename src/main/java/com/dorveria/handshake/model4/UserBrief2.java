/*
 * Brief user record: avatar, id and nickname, each mapped to a user_-prefixed JSON key.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class UserBrief2 {
    @SerializedName("user_avatar")
    private String userAvatar;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_nickname")
    private String userNickname;

}

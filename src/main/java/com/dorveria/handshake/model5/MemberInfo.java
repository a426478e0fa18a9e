/*
 * Holds a friend flag and an avatar string, read by Gson from is_friend and user_avatar.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class MemberInfo {
    @SerializedName("is_friend")
    private Boolean isFriend;

    @SerializedName("user_avatar")
    private String userAvatar;
}

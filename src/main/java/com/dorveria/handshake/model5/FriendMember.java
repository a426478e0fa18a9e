/*
 * Pairs a friend flag with an avatar string read by Gson; each is null when its key is absent.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class FriendMember {
    @SerializedName("is_friend")
    private Boolean isFriend;

    @SerializedName("user_avatar")
    private String userAvatar;
}

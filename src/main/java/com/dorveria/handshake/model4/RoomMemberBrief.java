/*
 * Holds a member's avatar, user id and nickname, using the same keys as RoomMember; no accessors
 * are declared.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class RoomMemberBrief {
    @SerializedName("user_avatar")
    private String userAvatar;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_nickname")
    private String userNickname;
}

/*
 * One entry of RoomMemberInfo's top-ranked list, holding a user id and an avatar, and only the
 * avatar has a getter.
 */
package com.dorveria.handshake.model3;

import com.google.gson.annotations.SerializedName;

public class TopRankUser {
    @SerializedName("avatar")
    private String avatar;

    @SerializedName("user_id")
    private String userId;

    public String getAvatar() {
        return avatar;
    }
}

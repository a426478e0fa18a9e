/*
 * Profile of another user as parsed by Gson, including a Boolean friend flag; no getters or
 * setters exist for any field.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class FriendProfile {
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("headwear")
    private String headwear;
    @SerializedName("is_friend")
    private Boolean isFriend;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("uid")
    private String uid;
}

/*
 * Holds a short user record made of avatar, headwear, nickname and uid, all read as strings.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class UserBrief {
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("headwear")
    private String headwear;
    /**
     * is_friend is a String here, so Gson turns a JSON boolean into the text true or false.
     */
    @SerializedName("is_friend")
    private String isFriend;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("uid")
    private String uid;
}

/*
 * Holds a room admin's avatar, nickname and kindness level, which Gson fills from the JSON keys
 * named in each annotation.
 */
package com.dorveria.handshake.model3;

import com.google.gson.annotations.SerializedName;

// 房间管理员信息
public class AdminInfo {
    @SerializedName("avatar")
    private String avatar;

    @SerializedName("kindness_level")
    private Integer kindnessLevel;

    @SerializedName("nickname")
    private String nickname;

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }
}

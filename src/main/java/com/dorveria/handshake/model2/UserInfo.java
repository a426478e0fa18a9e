/*
 * Gson model of a user's profile: avatar, nickname, an emchat_id string and a boxed gender code,
 * each read through its getter.
 */
package com.dorveria.handshake.model2;

import com.google.gson.annotations.SerializedName;

/**
 * 用户信息
 */
public class UserInfo {
    @SerializedName("avatar")
    private String avatar;
    
    @SerializedName("nickname")
    private String nickname;
    
    @SerializedName("emchat_id")
    private String emchatId;
    
    @SerializedName("gender")
    private Integer gender;
    public String getAvatar() { return avatar; }
    public String getNickname() { return nickname; }
    public Integer getGender() { return gender; }
    public String getEmchatId() { return emchatId; }
}

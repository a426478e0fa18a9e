/*
 * The user profile nested in RoomMemberInfo, holding avatar, nickname, emchat id, gender, height,
 * city, occupation, photo, kindness level, a gift total and three relation flags.
 */
package com.dorveria.handshake.model3;

import com.google.gson.annotations.SerializedName;

public class UserDetail {
    @SerializedName("avatar")
    private String avatar;

    @SerializedName("city")
    private String city;

    @SerializedName("emchat_id")
    private String emchatId;

    @SerializedName("gender")
    private Integer gender;

    @SerializedName("height")
    private Integer height;

    /**
     * isChat, isGreet and isRelation are Boolean wrappers. Each getter returns null when its key
     * is absent, so test them with Boolean.TRUE.equals instead of unboxing.
     */
    @SerializedName("is_chat")
    private Boolean isChat;

    @SerializedName("is_greet")
    private Boolean isGreet;

    @SerializedName("is_relation")
    private Boolean isRelation;

    @SerializedName("kindness_level")
    private Integer kindnessLevel;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("occupation")
    private String occupation;

    @SerializedName("photo")
    private String photo;

    @SerializedName("total_gift")
    private String totalGift;

    public String getAvatar() {
        return avatar;
    }

    public String getEmchatId() {
        return emchatId;
    }

    public Integer getGender() {
        return gender;
    }

    public Boolean getIsChat() {
        return isChat;
    }

    public Boolean getIsGreet() {
        return isGreet;
    }

    public Boolean getIsRelation() {
        return isRelation;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Lets callers change the chat flag on an instance that has already been decoded.
     */
    public void setIsChat(Boolean isChat) {
        this.isChat = isChat;
    }
}

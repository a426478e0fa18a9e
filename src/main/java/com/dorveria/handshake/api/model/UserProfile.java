/*
 * Maps a public user profile from JSON, with identity, display, location, birthday, chat id and
 * age fields. The avatar, chat id and nickname have setters, so a view can rewrite them after
 * parsing.
 */
package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Public user profile.
 */
public class UserProfile {
    @SerializedName("user_id")
    private String userId;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("avatar")
    private String avatar;

    /**
     * Gender is a boxed integer and is null when absent.
     */
    @SerializedName("gender")
    private Integer gender;

    @SerializedName("country")
    private String country;

    @SerializedName("province")
    private String province;

    @SerializedName("city")
    private String city;

    @SerializedName("birthday")
    private String birthday;

    @SerializedName("emchat_id")
    private String emchatId;

    /**
     * Age arrives as a string, separate from birthday, and no age is computed here.
     */
    @SerializedName("age")
    private String age;

    /**
     * Named getId, but it returns the value parsed from user_id.
     */
    public String getId() { return userId; }
    public String getAvatar() { return avatar; }
    public String getEmchatId() { return emchatId; }
    public Integer getGender() { return gender; }
    public String getNickname() { return nickname; }
    public String getAge() { return age; }

    public void setAvatar(String avatar) { this.avatar = avatar; }
    public void setEmchatId(String emchatId) { this.emchatId = emchatId; }
    /** Lets a view mask the nickname before it is shown. */
    public void setNickname(String nickname) { this.nickname = nickname; }
}

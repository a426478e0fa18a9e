/*
 * Holds one user's card as Gson parses it: avatar, nickname, uid, profile text, place and age
 * strings, greeting state and counts, push flags and levels. Setters exist only for hasGreeted and
 * nickname, so those two can change after parsing while the rest keep what Gson stored. Every
 * field is boxed or a String, so absent keys read back as null.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class UserCard2 {

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("is_blacklisted")
    private Boolean isBlacklisted;

    @SerializedName("is_push_chat_msg")
    private Boolean isPushChatMsg;

    @SerializedName("description")
    private String description;

    @SerializedName("is_push_square_msg")
    private Boolean isPushSquareMsg;

    /**
     * level is a String here, while kindnessLevel below is an Integer; neither has a getter.
     */
    @SerializedName("level")
    private String level;

    /**
     * Both greeting counts arrive as strings, not numbers, and the class does no parsing of them.
     */
    @SerializedName("has_greeted_count_str")
    private String hasGreetedCountStr;

    @SerializedName("is_greeted_count_str")
    private String isGreetedCountStr;

    @SerializedName("to_user_name")
    private String toUserName;

    @SerializedName("province")
    private String province;

    @SerializedName("birthday")
    private String birthday;

    @SerializedName("has_greeted")
    private Boolean hasGreeted;

    @SerializedName("kindness_level")
    private Integer kindnessLevel;

    /**
     * Kept as a raw string with no getter.
     */
    @SerializedName("test_matched_percentage")
    private String testMatchedPercentage;

    /**
     * A JSON number in this key is read as its text, because Gson's String adapter accepts
     * numbers.
     */
    @SerializedName("current_age")
    private String currentAge;

    @SerializedName("origin")
    private String origin;

    @SerializedName("uid")
    private String uid;

    @SerializedName("is_greeted")
    private Boolean isGreeted;

    /**
     * The class does not interpret gender values; the field is null when the key is absent.
     */
    @SerializedName("gender")
    private Integer gender;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("city")
    private String city;

    @SerializedName("country")
    private String country;

    public String getAvatar() {
        return avatar;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns null, not false, when "has_greeted" is missing; setHasGreeted can overwrite the
     * parsed value.
     */
    public Boolean getHasGreeted() {
        return hasGreeted;
    }

    public String getHasGreetedCountStr() {
        return hasGreetedCountStr;
    }

    public Boolean getIsGreeted() {
        return isGreeted;
    }

    public String getIsGreetedCountStr() {
        return isGreetedCountStr;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUid() {
        return uid;
    }

    public void setHasGreeted(Boolean hasGreeted) {
        this.hasGreeted = hasGreeted;
    }

    public Integer getGender() {
        return gender;
    }

    public String getCurrentAge() {
        return currentAge;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    /** Lets a view mask the nickname before it is shown. */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}

/*
 * A read-only view of a match candidate: nickname, avatar, photo, age, gender, height, location,
 * occupation, kindness level, match percentage, gift total and emchat id. It has only getters, so
 * instances come from Gson decoding.
 */
package com.dorveria.handshake.model3;

import com.google.gson.annotations.SerializedName;

public class MatchCandidate {
    @SerializedName("avatar")
    private String avatar;

    @SerializedName("city")
    private String city;

    @SerializedName("country")
    private String country;

    /**
     * Each Integer field stays null when its key is absent, and unboxing a null from getCurAge,
     * getGender or getHeight into an int throws NullPointerException.
     */
    @SerializedName("cur_age")
    private Integer curAge;

    @SerializedName("emchat_id")
    private String emchatId;

    @SerializedName("gender")
    private Integer gender;

    @SerializedName("height")
    private Integer height;

    @SerializedName("kindness_level")
    private Integer kindnessLevel;

    /**
     * match_pct arrives as a String, so any arithmetic on it needs parsing first.
     */
    @SerializedName("match_pct")
    private String matchPct;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("occupation")
    private String occupation;

    @SerializedName("photo")
    private String photo;

    @SerializedName("province")
    private String province;

    /**
     * total_gift is a String here, while UserSummary holds total_gift_price as an Integer.
     */
    @SerializedName("total_gift")
    private String totalGift;

    public String getAvatar() {
        return avatar;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public Integer getCurAge() {
        return curAge;
    }

    public Integer getGender() {
        return gender;
    }

    public Integer getHeight() {
        return height;
    }

    public Integer getKindnessLevel() {
        return kindnessLevel;
    }

    public String getMatchPct() {
        return matchPct;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getProvince() {
        return province;
    }
}

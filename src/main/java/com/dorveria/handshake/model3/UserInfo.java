/*
 * The user profile nested in PaidApplication, holding avatar, nickname, emchat id, age, gender,
 * kindness level and location. Getters cover every field except city, country and province, which
 * only Gson fills.
 */
package com.dorveria.handshake.model3;

import com.google.gson.annotations.SerializedName;

public class UserInfo {
    @SerializedName("avatar")
    private String avatar;

    @SerializedName("city")
    private String city;

    @SerializedName("country")
    private String country;

    /**
     * The Integer fields return null when their key is missing, so check them before unboxing to
     * int.
     */
    @SerializedName("cur_age")
    private Integer curAge;

    @SerializedName("emchat_id")
    private String emchatId;

    @SerializedName("gender")
    private Integer gender;

    @SerializedName("kindness_level")
    private Integer kindnessLevel;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("province")
    private String province;

    public String getAvatar() {
        return avatar;
    }

    public Integer getCurAge() {
        return curAge;
    }

    public String getEmchatId() {
        return emchatId;
    }

    public Integer getGender() {
        return gender;
    }

    public Integer getKindnessLevel() {
        return kindnessLevel;
    }

    public String getNickname() {
        return nickname;
    }
}

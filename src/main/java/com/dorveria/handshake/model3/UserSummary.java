/*
 * A user summary holding avatar, nickname, age, gender, location, a user id and a total gift
 * price. Every field except the user id has a getter.
 */
package com.dorveria.handshake.model3;

import com.google.gson.annotations.SerializedName;

public class UserSummary {
    @SerializedName("avatar")
    private String avatar;

    @SerializedName("city")
    private String city;

    @SerializedName("country")
    private String country;

    @SerializedName("cur_age")
    private Integer curAge;

    @SerializedName("gender")
    private Integer gender;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("province")
    private String province;

    /**
     * total_gift_price decodes to an Integer, unlike the String total_gift in MatchCandidate and
     * UserDetail, so a decimal or out-of-range value in the JSON fails decoding.
     */
    @SerializedName("total_gift_price")
    private Integer totalGiftPrice;

    @SerializedName("user_id")
    private String userId;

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

    public String getNickname() {
        return nickname;
    }

    public String getProvince() {
        return province;
    }

    public Integer getTotalGiftPrice() {
        return totalGiftPrice;
    }
}

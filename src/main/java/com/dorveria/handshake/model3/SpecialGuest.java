/*
 * A guest profile listed in ChatRoomDetail: user id, nickname, age, gender, height, location,
 * occupation and photo. Getters exist only for the city, country, province, age, gender and photo
 * fields.
 */
package com.dorveria.handshake.model3;

import com.google.gson.annotations.SerializedName;

// 特邀嘉宾
public class SpecialGuest {
    @SerializedName("city")
    private String city;

    @SerializedName("country")
    private String country;

    /**
     * Age, gender and height are Integer wrappers, so a missing key yields null and unboxing it
     * throws NullPointerException.
     */
    @SerializedName("cur_age")
    private Integer curAge;

    @SerializedName("gender")
    private Integer gender;

    @SerializedName("height")
    private Integer height;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("occupation")
    private String occupation;

    @SerializedName("photo")
    private String photo;

    @SerializedName("province")
    private String province;

    @SerializedName("user_id")
    private String userId;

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

    public String getPhoto() {
        return photo;
    }

    public String getProvince() {
        return province;
    }
}

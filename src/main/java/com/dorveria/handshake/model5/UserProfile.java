/*
 * Profile fields parsed by Gson: avatar, nickname, birthday, age, gender and location. It matches
 * UserDetail without the ids, newbie flag and kindness level, and has no accessors.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class UserProfile {
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("city")
    private String city;
    @SerializedName("country")
    private String country;
    @SerializedName("current_age")
    private String currentAge;
    @SerializedName("gender")
    private Integer gender;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("province")
    private String province;
}

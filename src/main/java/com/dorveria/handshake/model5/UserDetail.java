/*
 * Detailed user record parsed by Gson, covering ids, location, birthday, age, gender and two user
 * flags. Only four values can be read back: aId, the newbie flag, the kindness level and the user
 * id.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class UserDetail {
    @SerializedName("a_id")
    private String aId;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("city")
    private String city;
    @SerializedName("country")
    private String country;
    /**
     * current_age is a string while gender and kindness_level are boxed integers, so either may be
     * null and getKindnessLevel must be null-checked before unboxing.
     */
    @SerializedName("current_age")
    private String currentAge;
    @SerializedName("emchat_id")
    private String emchatId;
    @SerializedName("gender")
    private Integer gender;
    @SerializedName("is_newbie_tag")
    private Boolean isNewbieTag;
    @SerializedName("kindness_level")
    private Integer kindnessLevel;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("province")
    private String province;
    @SerializedName("user_id")
    private String userId;

    public String getAId() { return aId; }
    public Boolean getIsNewbieTag() { return isNewbieTag; }
    public Integer getKindnessLevel() { return kindnessLevel; }
    public String getUserId() { return userId; }
}

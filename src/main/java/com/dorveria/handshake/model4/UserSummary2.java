/*
 * User summary as Gson reads it, with location, age, gender, the emchat_id string, a NamedItem
 * journal list, kindness level, newbie flag and topic experience text. Every field has a getter
 * except age, and none has a setter.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserSummary2 {

    @SerializedName("topic_exp_info")
    private String topicExpInfo;
    @SerializedName("journals")
    private List<NamedItem> journals;
    @SerializedName("test_matched_percentage")
    private String testMatchedPercentage;
    @SerializedName("emchat_id")
    private String emchatId;
    @SerializedName("country")
    private String country;
    @SerializedName("age")
    private String age;
    /**
     * Boxed Integer; unboxing a missing kindness_level throws NullPointerException.
     */
    @SerializedName("kindness_level")
    private Integer kindnessLevel;
    @SerializedName("gender")
    private Integer gender;
    @SerializedName("is_newbie_tag")
    private Boolean isNewbieTag;
    @SerializedName("province")
    private String province;
    @SerializedName("city")
    private String city;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getEmchatId() {
        return emchatId;
    }

    public Integer getGender() {
        return gender;
    }

    /**
     * Null when is_newbie_tag is absent, which callers should treat apart from false.
     */
    public Boolean getIsNewbieTag() {
        return isNewbieTag;
    }

    public List<NamedItem> getJournals() {
        return journals;
    }

    public Integer getKindnessLevel() {
        return kindnessLevel;
    }

    public String getProvince() {
        return province;
    }

    public String getTestMatchedPercentage() {
        return testMatchedPercentage;
    }

    public String getTopicExpInfo() {
        return topicExpInfo;
    }
}

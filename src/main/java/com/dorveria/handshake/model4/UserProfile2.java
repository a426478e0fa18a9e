/*
 * A shorter user profile with gender, age, location, match percentage and a NamedItem journal
 * list; only gender, journals and match percentage have getters.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserProfile2 {
    @SerializedName("test_matched_percentage")
    private String testMatchedPercentage;
    @SerializedName("gender")
    private Integer gender;
    @SerializedName("country")
    private String country;
    @SerializedName("province")
    private String province;
    /**
     * age is a String here, while gender is an Integer.
     */
    @SerializedName("age")
    private String age;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("journals")
    private List<NamedItem> journals;
    @SerializedName("city")
    private String city;

    public Integer getGender() {
        return gender;
    }

    /**
     * Returns the stored list itself.
     */
    public List<NamedItem> getJournals() {
        return journals;
    }

    public String getTestMatchedPercentage() {
        return testMatchedPercentage;
    }
}

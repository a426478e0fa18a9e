/*
 * Detailed user profile as Gson reads it: identity, location, avatar, match percentage, prompts,
 * counts, and lists of InterestInfo journals and Badge topics.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserDetail2 {
    @SerializedName("user_id")
    private String userId;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("gender")
    private Integer gender;
    /**
     * age and current_age are separate keys, both kept as strings rather than numbers.
     */
    @SerializedName("age")
    private String age;
    @SerializedName("current_age")
    private String currentAge;
    @SerializedName("country")
    private String country;
    @SerializedName("province")
    private String province;
    @SerializedName("city")
    private String city;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("journals")
    private List<InterestInfo> journals;
    /**
     * The match percentage is a String, not a number; any arithmetic needs parsing first.
     */
    @SerializedName("test_matched_percentage")
    private String testMatchedPercentage;
    @SerializedName("prompts")
    private List<String> prompts;
    @SerializedName("emchat_id")
    private String emchatId;
    /**
     * Boxed counts, null when their keys are missing.
     */
    @SerializedName("news_count")
    private Integer newsCount;
    @SerializedName("same_journals_count")
    private Integer sameJournalsCount;
    @SerializedName("same_topics_count")
    private Integer sameTopicsCount;
    @SerializedName("topics")
    private List<Badge> topics;
}

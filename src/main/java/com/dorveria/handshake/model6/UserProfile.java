/*
 * Gson binding for a user profile whose keys match MentorProfile2, except that it adds "uid" and
 * lacks "name", "extra_images" and "mentor_ex". Each class parses the shared keys separately, so a
 * type change to a shared key has to be made in both to keep them in step.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserProfile {
    @SerializedName("avatar")
    private String avatarUrl;

    /**
     * "_avatar" and "avatar" are separate keys bound to separate fields.
     */
    @SerializedName("_avatar")
    private String avatarSource;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("educations")
    private List<Education> educations;

    @SerializedName("jobs")
    private List<Job> jobs;

    @SerializedName("introduction")
    private String introduction;

    @SerializedName("images")
    private List<String> images;

    @SerializedName("introduction_images")
    private List<String> introductionImages;

    @SerializedName("uid")
    private String uid;

    @SerializedName("city")
    private String city;

    @SerializedName("occupation")
    private String occupation;

    @SerializedName("title")
    private String title;

    /**
     * Boxed, so a missing key leaves null.
     */
    @SerializedName("question_price")
    private Integer questionPrice;

    @SerializedName("topics")
    private List<TopicItem> topics;

    @SerializedName("location")
    private String location;

    @SerializedName("tags")
    private List<Tag> tags;

    @SerializedName("settings")
    private PriceSettings settings;

}

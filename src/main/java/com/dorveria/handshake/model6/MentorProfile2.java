/*
 * Gson binding for a full mentor profile built from nested model types: Education, Job, TopicItem,
 * IndustryExperience, Tag and PriceSettings. Each nested class parses its own part, so changing a
 * field type in one of them changes how this profile reads. Absent keys leave their fields null,
 * and lists are not replaced with empty ones.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MentorProfile2 {
    // Basic info
    @SerializedName("name")
    private String name;

    @SerializedName("avatar")
    private String avatarUrl;

    /**
     * "_avatar" and "avatar" are distinct JSON keys, each bound to its own field.
     */
    @SerializedName("_avatar")
    private String avatarSource;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("title")
    private String title;

    @SerializedName("occupation")
    private String occupation;

    @SerializedName("location")
    private String location;

    @SerializedName("city")
    private String city;

    // Work and education
    @SerializedName("educations")
    private List<Education> educations;

    @SerializedName("jobs")
    private List<Job> jobs;

    // Introduction
    @SerializedName("introduction")
    private String introduction;

    @SerializedName("introduction_images")
    private List<String> introductionImages;

    @SerializedName("images")
    private List<String> images;

    @SerializedName("extra_images")
    private List<String> extraImages;

    // Mentor specific
    @SerializedName("tags")
    private List<Tag> tags;

    @SerializedName("topics")
    private List<TopicItem> topics;

    @SerializedName("mentor_ex")
    private IndustryExperience mentorEx;

    // Settings and price
    @SerializedName("settings")
    private PriceSettings settings;

    /**
     * Boxed Integer, so an absent question_price stays null rather than 0.
     */
    @SerializedName("question_price")
    private Integer questionPrice;
}

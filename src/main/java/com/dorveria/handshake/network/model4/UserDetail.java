/*
 * Gson model of a user's public profile: identity text, topics, images, location, jobs,
 * educations, tags, ProfessionalInfo under mentor_ex, and ProfileShowSettings. Compared with
 * UserProfile it adds action and _avatar, and it lacks uid, name, type, status and the review
 * fields.
 */
package com.dorveria.handshake.network.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserDetail {

    @SerializedName("action")
    private String action;

    @SerializedName("nickname")
    private String nickname;

    /**
     * Bound to the key _avatar, separate from avatar below; both strings are kept exactly as read.
     */
    @SerializedName("_avatar")
    private String rawAvatar;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("title")
    private String title;

    @SerializedName("introduction")
    private String introduction;

    @SerializedName("topics")
    private List<Topic> topics;

    @SerializedName("images")
    private List<String> images;

    @SerializedName("location")
    private String location;

    @SerializedName("city")
    private String city;

    @SerializedName("occupation")
    private String occupation;

    @SerializedName("jobs")
    private List<Job> jobs;

    @SerializedName("educations")
    private List<Education> educations;

    @SerializedName("introduction_images")
    private List<String> introductionImages;

    @SerializedName("extra_images")
    private List<String> extraImages;

    @SerializedName("tags")
    private List<Tag> tags;

    /**
     * Uses ProfessionalInfo, not MentorExperience, so no review_status is read for the mentor
     * block here.
     */
    @SerializedName("mentor_ex")
    private ProfessionalInfo mentorEx;

    @SerializedName("settings")
    private ProfileShowSettings settings;

}

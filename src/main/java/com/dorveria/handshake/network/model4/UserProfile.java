/*
 * Gson model of a user's full profile: uid, name, type and status, the profile sections it shares
 * with UserDetail, and a review status and remark. Only nickname and avatar have getters; every
 * other field is private with no accessor.
 */
package com.dorveria.handshake.network.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserProfile {


    @SerializedName("uid")
    private String uid;

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private String type;

    @SerializedName("status")
    private String status;

    @SerializedName("nickname")
    private String nickname;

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
     * MentorExperience carries its own review_status, apart from the profile-level review_status
     * below.
     */
    @SerializedName("mentor_ex")
    private MentorExperience mentorEx;

    @SerializedName("settings")
    private ShowSettings settings;

    /**
     * Both review fields are strings, and Gson leaves them null when their keys are absent.
     */
    @SerializedName("review_status")
    private String reviewStatus;

    @SerializedName("review_remark")
    private String reviewRemark;

    /**
     * Returns the string from the key nickname, or null if the JSON lacked it.
     */
    public String getNickname() {
        return nickname;
    }

    /**
     * Returns the value from the key avatar. UserProfile has no _avatar field, unlike UserDetail.
     */
    public String getAvatar() {
        return avatar;
    }
}

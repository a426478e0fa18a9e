/*
 * Gson-mapped extra mentor profile: the linked account as UserInfo, a review status and remark, an
 * industry and its time, achievement text with images, other images, links kept as a single
 * string, and a list of project experiences.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MentorProfileExtra {
    @SerializedName("account")
    private UserInfo account;
    @SerializedName("review_status")
    private String reviewStatus;
    @SerializedName("remark")
    private String remark;
    @SerializedName("industry")
    private String industry;
    @SerializedName("industry_time")
    private String industryTime;
    @SerializedName("achievement")
    private String achievement;
    @SerializedName("achievement_images")
    private List<String> achievementImages;
    @SerializedName("other_images")
    private List<String> otherImages;
    @SerializedName("links")
    private String links;
    @SerializedName("project_experiences")
    private List<ProjectExperience> projectExperiences;
}

/*
 * Gson model with the same five JSON keys as MentorExperience but without review_status.
 * UserDetail uses it for mentor_ex, where UserProfile uses MentorExperience.
 */
package com.dorveria.handshake.network.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProfessionalInfo {

    @SerializedName("industry")
    private String industry;

    @SerializedName("industry_time")
    private String industryTime;

    @SerializedName("project_experiences")
    private List<ProjectExperience> projectExperiences;

    @SerializedName("achievement")
    private String achievement;

    @SerializedName("achievement_images")
    private List<String> achievementImages;
}

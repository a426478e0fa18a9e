/*
 * Gson model of mentor background: industry, time in industry, a ProjectExperience list,
 * achievement text with image strings, and a review status. It has the same keys as
 * ProfessionalInfo plus review_status.
 */
package com.dorveria.handshake.network.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MentorExperience {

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

    @SerializedName("review_status")
    private String reviewStatus;
}

/*
 * Gson binding for one industry experience, nested in MentorProfile2 under "mentor_ex", with image
 * lists and ProjectExperience entries.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IndustryExperience {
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

    /**
     * links is a single String, not a list, so a JSON array under this key makes Gson fail.
     */
    @SerializedName("links")
    private String links;

    @SerializedName("project_experiences")
    private List<ProjectExperience> projectExperiences;

}

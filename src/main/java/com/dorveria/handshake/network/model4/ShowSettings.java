/*
 * Gson model with the same four is_show_* boolean keys as ProfileShowSettings. UserProfile holds
 * this one under settings.
 */
package com.dorveria.handshake.network.model4;

import com.google.gson.annotations.SerializedName;

public class ShowSettings {

    @SerializedName("is_show_jobs")
    private Boolean showJobs;

    @SerializedName("is_show_educations")
    private Boolean showEducations;

    @SerializedName("is_show_project_experiences")
    private Boolean showProjectExperiences;

    @SerializedName("is_show_achievement")
    private Boolean showAchievement;

}

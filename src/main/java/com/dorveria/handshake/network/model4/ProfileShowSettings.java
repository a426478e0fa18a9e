/*
 * Gson model of four boolean flags read from is_show_* keys for jobs, educations, project
 * experiences and achievement. The flags are boxed, so a missing key stays null rather than false.
 */
package com.dorveria.handshake.network.model4;

import com.google.gson.annotations.SerializedName;

public class ProfileShowSettings {

    @SerializedName("is_show_jobs")
    private Boolean showJobs;

    @SerializedName("is_show_educations")
    private Boolean showEducations;

    @SerializedName("is_show_project_experiences")
    private Boolean showProjectExperiences;

    @SerializedName("is_show_achievement")
    private Boolean showAchievement;

}

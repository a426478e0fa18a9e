/*
 * Gson-mapped rating summary: attitude and prestige integers, prestige tags, and a flag for
 * whether a help notification exists.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MentorRating {
    @SerializedName("is_help_notification_exists")
    private Boolean isHelpNotificationExists;
    @SerializedName("attitude")
    private Integer attitude;
    @SerializedName("tags")
    private List<PrestigeItem> tags;
    @SerializedName("mentor_prestige")
    private Integer mentorPrestige;
}

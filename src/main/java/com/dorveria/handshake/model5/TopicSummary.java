/*
 * Short form of a topic read by Gson: name, intro texts, icon, crowd type, form, the is_top flag,
 * questions, a schedule week string and tips. Only icon_url, name, questions and schedule_week_str
 * have getters.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopicSummary {
    @SerializedName("admin_intro")
    private String adminIntro;

    @SerializedName("crowd_type")
    private String crowdType;

    @SerializedName("form")
    private String form;

    @SerializedName("icon_url")
    private String iconUrl;

    @SerializedName("id")
    private String id;

    @SerializedName("intro")
    private String intro;

    @SerializedName("is_top")
    private Boolean isTop;

    @SerializedName("name")
    private String name;

    @SerializedName("questions")
    private List<String> questions;

    @SerializedName("schedule_week_str")
    private String scheduleWeekStr;

    @SerializedName("tips")
    private String tips;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the list Gson built, or null when questions is absent, so check before iterating.
     */
    public List<String> getQuestions() {
        return questions;
    }

    public String getScheduleWeekStr() {
        return scheduleWeekStr;
    }
}

/*
 * Topic summary parsed from JSON, carrying display data, schedule text, template and topic types,
 * form, dates, duration and an orphan_room_id. Getters expose the icon, id, both names, the orphan
 * room id, the questions and the schedule string. Gson fills the remaining fields, which have no
 * accessors.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopicSummary2 {
    /**
     * Stored separately from name under the _name_original key; getNameOriginal returns it without
     * falling back to name when it is null.
     */
    @SerializedName("_name_original")
    private String nameOriginal;
    @SerializedName("admin_intro")
    private String adminIntro;
    @SerializedName("apply_status")
    private String applyStatus;
    @SerializedName("crowd_type")
    private String crowdType;
    @SerializedName("date_now")
    private String dateNow;
    @SerializedName("date_started")
    private String dateStarted;
    @SerializedName("duration")
    private Integer duration;
    @SerializedName("form")
    private String form;
    @SerializedName("icon_url")
    private String iconUrl;
    @SerializedName("id")
    private String id;
    @SerializedName("intro")
    private String intro;
    @SerializedName("is_template")
    private Boolean isTemplate;
    @SerializedName("label")
    private String label;
    @SerializedName("name")
    private String name;
    @SerializedName("orphan_room_id")
    private String orphanRoomId;
    @SerializedName("questions")
    private List<String> questions;
    /**
     * Kept as a preformatted string; no scheduling logic parses it here.
     */
    @SerializedName("schedule_week_str")
    private String scheduleWeekStr;
    @SerializedName("template_type")
    private String templateType;
    @SerializedName("topic_type")
    private String topicType;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOrphanRoomId() {
        return orphanRoomId;
    }

    /**
     * Returns the parsed list itself, not a copy, so changes made through it alter this object.
     */
    public List<String> getQuestions() {
        return questions;
    }

    public String getScheduleWeekStr() {
        return scheduleWeekStr;
    }

    public String getNameOriginal() {
        return nameOriginal;
    }
}

/*
 * Holds the full description of a topic read from JSON by Gson: names and intros, scheduling
 * values such as start, end, countdown and durations, application state and counts, questions,
 * journal data and template data. Only ten fields have getters; the rest are filled by Gson but
 * reach no caller through this class. Every numeric and flag field is boxed, so a missing key
 * leaves null rather than zero or false.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopicDetail {
    @SerializedName("admin_intro")
    private String adminIntro;

    @SerializedName("apply")
    private TopicApply apply;

    @SerializedName("apply_status")
    private String applyStatus;

    @SerializedName("apply_tags")
    private List<TopicAction> applyTags;

    @SerializedName("countdown")
    private Integer countdown;

    @SerializedName("crowd_type")
    private String crowdType;

    @SerializedName("date_end")
    private String dateEnd;

    @SerializedName("date_started")
    private String dateStarted;

    /**
     * Kept apart from setting_duration and duration_type, and only this field has a getter.
     */
    @SerializedName("duration")
    private Integer duration;

    @SerializedName("duration_type")
    private String durationType;

    @SerializedName("icon_url")
    private String iconUrl;

    @SerializedName("id")
    private String id;

    @SerializedName("in_all_room_talking_count")
    private Integer inAllRoomTalkingCount;

    @SerializedName("intro")
    private String intro;

    @SerializedName("is_top")
    private Boolean isTop;

    @SerializedName("journal_icon")
    private String journalIcon;

    @SerializedName("journal_id")
    private String journalId;

    @SerializedName("journal_name")
    private String journalName;

    @SerializedName("label")
    private String label;

    @SerializedName("latest_application_id")
    private String latestApplicationId;

    @SerializedName("name")
    private String name;

    @SerializedName("questions")
    private List<String> questions;

    @SerializedName("real_apply_count")
    private Integer realApplyCount;

    @SerializedName("setting_duration")
    private Integer settingDuration;

    @SerializedName("template_id")
    private String templateId;

    @SerializedName("template_type")
    private String templateType;

    @SerializedName("threshold_prompt")
    private String thresholdPrompt;

    @SerializedName("tips")
    private String tips;

    @SerializedName("topic_type")
    private String topicType;

    /**
     * Returns the list Gson built, or null when apply_tags is absent, so check for null before
     * iterating.
     */
    public List<TopicAction> getApplyTags() {
        return applyTags;
    }

    public String getCrowdType() {
        return crowdType;
    }

    public String getDateStarted() {
        return dateStarted;
    }

    /**
     * Returns null, not zero, when duration is missing; unboxing it into an int throws a
     * NullPointerException.
     */
    public Integer getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public Integer getInAllRoomTalkingCount() {
        return inAllRoomTalkingCount;
    }

    public String getLatestApplicationId() {
        return latestApplicationId;
    }

    public String getName() {
        return name;
    }

    public List<String> getQuestions() {
        return questions;
    }

    /**
     * Also boxed, so a payload without real_apply_count yields null here, which a count display
     * has to handle apart from zero.
     */
    public Integer getRealApplyCount() {
        return realApplyCount;
    }
}

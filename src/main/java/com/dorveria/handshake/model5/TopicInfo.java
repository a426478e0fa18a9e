/*
 * Full topic description parsed by Gson, covering identity and naming, apply state with a nested
 * ApplicantAvatar and TopicAction tags, timing, journal and template fields. Eight getters expose
 * a subset; the remaining fields are filled on parsing but not readable through this class. List
 * getters return the parsed list itself rather than a copy, and any getter yields null when its
 * key is absent.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopicInfo {
    @SerializedName("admin_intro")
    private String adminIntro;
    @SerializedName("apply")
    private ApplicantAvatar apply;
    @SerializedName("apply_status")
    private String applyStatus;
    @SerializedName("apply_tags")
    private List<TopicAction> applyTags;
    /**
     * countdown, duration and setting_duration are separate integer keys; this class neither
     * relates them to each other nor fixes their units.
     */
    @SerializedName("countdown")
    private Integer countdown;
    @SerializedName("crowd_type")
    private String crowdType;
    /**
     * Both dates stay strings, so any ordering or parsing has to happen in calling code.
     */
    @SerializedName("date_end")
    private String dateEnd;
    @SerializedName("date_started")
    private String dateStarted;
    @SerializedName("duration")
    private Integer duration;
    @SerializedName("duration_type")
    private String durationType;
    @SerializedName("icon_url")
    private String iconUrl;
    @SerializedName("id")
    private String id;
    /**
     * Counts are boxed Integers that may be null, so getRealApplyCount needs a null check before
     * unboxing.
     */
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
    @SerializedName("maverick_topic_id")
    private String maverickTopicId;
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

    public List<TopicAction> getApplyTags() { return applyTags; }
    public String getDateStarted() { return dateStarted; }
    public String getId() { return id; }
    public String getLatestApplicationId() { return latestApplicationId; }
    public String getMaverickTopicId() { return maverickTopicId; }
    public String getName() { return name; }
    public List<String> getQuestions() { return questions; }
    public Integer getRealApplyCount() { return realApplyCount; }
}

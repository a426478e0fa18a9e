/*
 * Holds the full detail of a topic as Gson parses it: schedule and countdown values, admin data,
 * application state and related users, template data, counts and several prompt texts. Fields are
 * boxed types or references, so every key missing from the JSON reads back as null, and a Boolean
 * or Integer needs a check before unboxing. Setters for crowd type, start date, id, name, topic
 * type, duration and the booked flag let code fill or patch an instance without JSON; the
 * remaining fields keep what Gson stored.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopicDetail2 {

    @SerializedName("threshold_prompt")
    private String thresholdPrompt;

    /**
     * The journal icon, name and id have no getters, so they are parsed but not readable through
     * this class.
     */
    @SerializedName("journal_icon")
    private String journalIcon;

    @SerializedName("journal_name")
    private String journalName;

    @SerializedName("admin_account")
    private AdminAccount adminAccount;

    @SerializedName("admin_intro")
    private String adminIntro;

    /**
     * The "apply" key is parsed as a nested RoomSummary object; applyStatus below holds a separate
     * status string.
     */
    @SerializedName("apply")
    private RoomSummary apply;

    @SerializedName("apply_relations")
    private List<ChatUserBrief> applyRelations;

    @SerializedName("apply_status")
    private String applyStatus;

    @SerializedName("apply_tags")
    private List<ActionItem> applyTags;

    /**
     * countdown has no getter; only the date strings and duration are exposed for timing.
     */
    @SerializedName("countdown")
    private Integer countdown;

    @SerializedName("crowd_type")
    private String crowdType;

    @SerializedName("date_end")
    private String dateEnd;

    @SerializedName("date_started")
    private String dateStarted;

    /**
     * duration and settingDuration come from separate keys. Only duration has a getter and a
     * setter; settingDuration and durationType have neither.
     */
    @SerializedName("duration")
    private Integer duration;

    @SerializedName("employees_count")
    private Integer employeesCount;

    @SerializedName("icon_url")
    private String iconUrl;

    @SerializedName("id")
    private String id;

    @SerializedName("intro")
    private String intro;

    @SerializedName("label")
    private String label;

    @SerializedName("name")
    private String name;

    @SerializedName("parlor_prompt")
    private String parlorPrompt;

    @SerializedName("parlor_statics")
    private ParlorStatics parlorStatics;

    @SerializedName("questions")
    private List<String> questions;

    @SerializedName("real_apply_count")
    private Integer realApplyCount;

    @SerializedName("template_type")
    private String templateType;

    @SerializedName("tips")
    private String tips;

    @SerializedName("topic_type")
    private String topicType;

    @SerializedName("journal_id")
    private String journalId;

    @SerializedName("latest_application_id")
    private String latestApplicationId;

    @SerializedName("template_id")
    private String templateId;

    @SerializedName("setting_duration")
    private Integer settingDuration;

    @SerializedName("duration_type")
    private String durationType;

    /**
     * isTop has no getter, while isBooked below can be read and set.
     */
    @SerializedName("is_top")
    private Boolean isTop;

    @SerializedName("is_booked")
    private Boolean isBooked;

    public AdminAccount getAdminAccount() {
        return adminAccount;
    }

    public String getAdminIntro() {
        return adminIntro;
    }

    public RoomSummary getApply() {
        return apply;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this object.
     */
    public List<ChatUserBrief> getApplyRelations() {
        return applyRelations;
    }

    public String getApplyStatus() {
        return applyStatus;
    }

    public List<ActionItem> getApplyTags() {
        return applyTags;
    }

    public String getCrowdType() {
        return crowdType;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public String getDateStarted() {
        return dateStarted;
    }

    public Integer getDuration() {
        return duration;
    }

    public Integer getEmployeesCount() {
        return employeesCount;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    /**
     * Returns null, not false, when "is_booked" is absent; setIsBooked can fill it in after
     * parsing.
     */
    public Boolean getIsBooked() {
        return isBooked;
    }

    public String getLatestApplicationId() {
        return latestApplicationId;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getParlorPrompt() {
        return parlorPrompt;
    }

    public ParlorStatics getParlorStatics() {
        return parlorStatics;
    }

    public List<String> getQuestions() {
        return questions;
    }

    /**
     * Null when "real_apply_count" is absent, so unboxing it for arithmetic throws
     * NullPointerException.
     */
    public Integer getRealApplyCount() {
        return realApplyCount;
    }

    public String getTemplateType() {
        return templateType;
    }

    public String getThresholdPrompt() {
        return thresholdPrompt;
    }

    public String getTips() {
        return tips;
    }

    public String getTopicType() {
        return topicType;
    }

    public void setCrowdType(String crowdType) {
        this.crowdType = crowdType;
    }

    public void setDateStarted(String dateStarted) {
        this.dateStarted = dateStarted;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }

    /**
     * Replaces duration only; settingDuration and durationType keep their parsed values.
     */
    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setIsBooked(Boolean isBooked) {
        this.isBooked = isBooked;
    }
}

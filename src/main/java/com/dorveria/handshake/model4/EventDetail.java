/*
 * Full detail of one event as Gson reads it: descriptive text, timing, template, capacity and the
 * admin account, plus the question strings. Nested admin_account JSON becomes an AdminAccount
 * object in the same parse, and every field is boxed or a reference, so missing keys leave null.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// 活动详情
public class EventDetail {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("tips")
    private String tips;
    @SerializedName("crowd_type")
    private String crowdType;
    @SerializedName("form")
    private String form;
    /**
     * duration and setting_duration are separate keys with separate getters; nothing here relates
     * them.
     */
    @SerializedName("duration")
    private Integer duration;
    @SerializedName("intro")
    private String intro;
    @SerializedName("date_started")
    private String dateStarted;
    @SerializedName("date_now")
    private String dateNow;
    @SerializedName("icon_url")
    private String iconUrl;
    @SerializedName("questions")
    private List<String> questions;
    /**
     * Filled from the nested admin_account object; null when the key is absent.
     */
    @SerializedName("admin_account")
    private AdminAccount adminAccount;
    @SerializedName("result_status")
    private String resultStatus;
    @SerializedName("template_type")
    private String templateType;
    @SerializedName("template_id")
    private String templateId;
    @SerializedName("setting_duration")
    private Integer settingDuration;
    @SerializedName("admin_intro")
    private String adminIntro;
    @SerializedName("topic_type")
    private String topicType;
    /**
     * date_end, like date_started and date_now, is kept as an unparsed string.
     */
    @SerializedName("date_end")
    private String dateEnd;
    @SerializedName("countdown")
    private Integer countdown;
    @SerializedName("has_talk_questions")
    private Boolean hasTalkQuestions;
    /**
     * Boxed like interval, so capacity may also be null.
     */
    @SerializedName("capacity")
    private Integer capacity;
    @SerializedName("interval")
    private Integer interval;

    /**
     * Returns null when interval is missing from the JSON; assigning it to an int unboxes and
     * throws NullPointerException.
     */
    public Integer getInterval() {
        return interval;
    }

    public Integer getCapacity() {
        return capacity;
    }

    public AdminAccount getAdminAccount() {
        return adminAccount;
    }

    public String getCrowdType() {
        return crowdType;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public String getDateNow() {
        return dateNow;
    }

    public String getDateStarted() {
        return dateStarted;
    }

    public Integer getDuration() {
        return duration;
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

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list, not a copy, so caller changes are visible here.
     */
    public List<String> getQuestions() {
        return questions;
    }

    public Integer getSettingDuration() {
        return settingDuration;
    }

    public String getTemplateType() {
        return templateType;
    }

    public String getTips() {
        return tips;
    }

    public String getTopicType() {
        return topicType;
    }
}

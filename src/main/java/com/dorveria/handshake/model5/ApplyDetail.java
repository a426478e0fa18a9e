/*
 * Gson maps one application's JSON object onto these fields, including a nested TopicApply and a
 * list of ApplicantAvatar entries. Only seven fields have getters; the rest are filled on parsing
 * but cannot be read from outside the class. Numeric and flag fields are boxed, so a key missing
 * from the JSON leaves the field null, and callers unboxing getDuration or getSettingDuration must
 * check for null first.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApplyDetail {
    @SerializedName("apply")
    private TopicApply apply;
    @SerializedName("apply_info")
    private List<ApplicantAvatar> applyInfo;
    @SerializedName("apply_status")
    private String applyStatus;
    @SerializedName("chat_id")
    private String chatId;
    /**
     * date_now and date_started are kept as raw strings; no parsing or time zone handling happens
     * in this class.
     */
    @SerializedName("date_now")
    private String dateNow;
    @SerializedName("date_started")
    private String dateStarted;
    @SerializedName("duration")
    private Integer duration;
    @SerializedName("icon_url")
    private String iconUrl;
    @SerializedName("id")
    private String id;
    @SerializedName("intro")
    private String intro;
    @SerializedName("is_apply")
    private Boolean isApply;
    @SerializedName("is_top")
    private Boolean isTop;
    @SerializedName("label")
    private String label;
    @SerializedName("name")
    private String name;
    @SerializedName("questions")
    private List<String> questions;
    @SerializedName("result_status")
    private String resultStatus;
    @SerializedName("setting_duration")
    private Integer settingDuration;
    @SerializedName("topic_type")
    private String topicType;
    /**
     * The Java name vApplyCount does not matter to Gson; only the serialized name v_apply_count
     * must match the key in the JSON.
     */
    @SerializedName("v_apply_count")
    private Integer vApplyCount;

    public TopicApply getApply() { return apply; }
    public String getChatId() { return chatId; }
    public String getDateStarted() { return dateStarted; }
    public Integer getDuration() { return duration; }
    public String getId() { return id; }
    public String getName() { return name; }
    public Integer getSettingDuration() { return settingDuration; }
}

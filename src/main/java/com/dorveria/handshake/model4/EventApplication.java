/*
 * One event application entry as Gson reads it, joining event text such as name, form, intro and
 * questions with application state and counts. Every field is a boxed or reference type, so a key
 * absent from the payload leaves null rather than zero or false.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventApplication {
    @SerializedName("id")
    private String id;
    /**
     * Gson builds each element as an ActionItem from the list's generic type.
     */
    @SerializedName("apply_tags")
    private List<ActionItem> applyTags;
    /**
     * Start and current times stay as raw strings; nothing here parses or compares them.
     */
    @SerializedName("date_started")
    private String dateStarted;
    @SerializedName("form")
    private String form;
    @SerializedName("name")
    private String name;
    @SerializedName("is_apply")
    private Boolean isApply;
    @SerializedName("intro")
    private String intro;
    @SerializedName("label")
    private String label;
    @SerializedName("is_top")
    private Boolean isTop;
    @SerializedName("real_apply_count")
    private Integer realApplyCount;
    @SerializedName("duration")
    private Integer duration;
    @SerializedName("date_now")
    private String dateNow;
    @SerializedName("icon_url")
    private String iconUrl;
    @SerializedName("questions")
    private List<String> questions;
    @SerializedName("crowd_type")
    private String crowdType;
    @SerializedName("result_status")
    private String resultStatus;
    @SerializedName("apply_status")
    private String applyStatus;
    @SerializedName("topic_type")
    private String topicType;
    @SerializedName("admin_intro")
    private String adminIntro;

    /**
     * Returns the stored list itself, so edits by the caller change this object's list.
     */
    public List<ActionItem> getApplyTags() {
        return applyTags;
    }

    public String getCrowdType() {
        return crowdType;
    }

    public String getDateNow() {
        return dateNow;
    }

    public String getDateStarted() {
        return dateStarted;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Null when real_apply_count is absent; unboxing to int then throws.
     */
    public Integer getRealApplyCount() {
        return realApplyCount;
    }
}

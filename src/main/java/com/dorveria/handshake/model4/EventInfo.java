/*
 * Basic information for one event as Gson reads it, including the weekly schedule text, whether
 * notices are received and the id of the latest application. Gson fills the fields from the
 * annotated keys; is_receive_notice alone also has a setter, so it is the one value callers can
 * change after parsing.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// 活动基本信息
public class EventInfo {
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
    @SerializedName("intro")
    private String intro;
    @SerializedName("icon_url")
    private String iconUrl;
    @SerializedName("is_top")
    private Boolean isTop;
    /**
     * Schedule text kept exactly as received; no parsing into days happens here.
     */
    @SerializedName("schedule_week_str")
    private String scheduleWeekStr;
    @SerializedName("is_receive_notice")
    private Boolean isReceiveNotice;
    @SerializedName("questions")
    private List<String> questions;
    @SerializedName("admin_intro")
    private String adminIntro;
    @SerializedName("latest_application_id")
    private String latestApplicationId;

    public String getCrowdType() {
        return crowdType;
    }

    public String getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public Boolean getIsReceiveNotice() {
        return isReceiveNotice;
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

    public String getScheduleWeekStr() {
        return scheduleWeekStr;
    }

    public String getTips() {
        return tips;
    }

    /**
     * Changes only this in-memory object; nothing here sends the new value anywhere.
     */
    public void setIsReceiveNotice(Boolean isReceiveNotice) {
        this.isReceiveNotice = isReceiveNotice;
    }
}

/*
 * A trimmed event record whose keys match EventInfo's except that is_receive_notice and
 * latest_application_id are absent. It declares no getters or setters, so Gson sets and reads its
 * fields by reflection.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// 活动概要
public class EventSummary {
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
    @SerializedName("schedule_week_str")
    private String scheduleWeekStr;
    @SerializedName("questions")
    private List<String> questions;
    @SerializedName("admin_intro")
    private String adminIntro;
}

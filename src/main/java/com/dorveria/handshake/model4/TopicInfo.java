/*
 * Basic information for one topic as Gson reads it: name, intro, form, timing, audience limits,
 * admin account, status strings and the allowed rooms. Date values stay unparsed strings, and
 * missing keys leave null fields.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// 话题基本信息
public class TopicInfo {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("intro")
    private String intro;
    @SerializedName("form")
    private String form;
    @SerializedName("is_started")
    private Boolean isStarted;
    /**
     * Gson builds each allowed_rooms element as a PartyGroup from the field's generic type.
     */
    @SerializedName("allowed_rooms")
    private List<PartyGroup> allowedRooms;
    @SerializedName("duration")
    private Integer duration;
    @SerializedName("date_started")
    private String dateStarted;
    @SerializedName("crowd_type")
    private String crowdType;
    /**
     * audience_num_limit and open_topic_audience_num_limit are separate keys; getAudienceNumLimit
     * returns only the first.
     */
    @SerializedName("audience_num_limit")
    private Integer audienceNumLimit;
    @SerializedName("topic_type")
    private String topicType;
    @SerializedName("result_status")
    private String resultStatus;
    @SerializedName("admin_account")
    private AdminAccount adminAccount;
    @SerializedName("open_topic_audience_num_limit")
    private Integer openTopicAudienceNumLimit;
    @SerializedName("date_now")
    private String dateNow;
    @SerializedName("apply_status")
    private String applyStatus;
    @SerializedName("template_type")
    private String templateType;

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<PartyGroup> getAllowedRooms() {
        return allowedRooms;
    }

    public Integer getAudienceNumLimit() {
        return audienceNumLimit;
    }

    public String getDateNow() {
        return dateNow;
    }

    public String getDateStarted() {
        return dateStarted;
    }

    public String getName() {
        return name;
    }
}

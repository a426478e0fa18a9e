/*
 * Holds a short topic summary from JSON: name, id, type and status strings, a member count, a
 * duration and start and current date strings. It declares no constructor, getters or setters, so
 * Gson fills the private fields by reflection and no shown method can read them.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class TopicBrief {

    @SerializedName("name")
    private String name;

    @SerializedName("crowd_type")
    private String crowdType;

    @SerializedName("radio_member_count")
    private Integer radioMemberCount;

    @SerializedName("topic_type")
    private String topicType;

    @SerializedName("apply_status")
    private String applyStatus;

    @SerializedName("date_started")
    private String dateStarted;

    @SerializedName("id")
    private String id;

    @SerializedName("form")
    private String form;

    @SerializedName("intro")
    private String intro;

    @SerializedName("result_status")
    private String resultStatus;

    @SerializedName("is_started")
    private Boolean isStarted;

    @SerializedName("duration")
    private Integer duration;

    @SerializedName("date_now")
    private String dateNow;
}

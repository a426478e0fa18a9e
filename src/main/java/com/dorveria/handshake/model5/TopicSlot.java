/*
 * Single scheduled slot within TopicSchedule, with its time, tips, template and duration settings;
 * time stays a string and the class has no accessors.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class TopicSlot {
    @SerializedName("crowd_type")
    private String crowdType;
    @SerializedName("duration_type")
    private String durationType;
    @SerializedName("id")
    private String id;
    @SerializedName("template_id")
    private String templateId;
    @SerializedName("template_type")
    private String templateType;
    @SerializedName("time")
    private String time;
    @SerializedName("tips")
    private String tips;
}

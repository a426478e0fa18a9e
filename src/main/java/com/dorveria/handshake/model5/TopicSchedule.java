/*
 * One dated group of TopicSlot entries with a crowd type, listed under topic_group_lite in
 * RecommendTopic.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopicSchedule {
    @SerializedName("crowd_type")
    private String crowdType;
    @SerializedName("date")
    private String date;
    @SerializedName("topics")
    private List<TopicSlot> topics;
}

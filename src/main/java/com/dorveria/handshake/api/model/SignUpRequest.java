package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of a topic sign-up (POST applications, the same body as TopicJoinRequest): the topics the
 * user wrote go out as user_questions and the coordinates as la and lo. Fields left null are
 * omitted when serialized.
 */
public class SignUpRequest {
    @SerializedName("topic_id")
    private String topicId;
    @SerializedName("user_questions")
    private List<String> topics;
    @SerializedName("la")
    private String firstParam;
    @SerializedName("lo")
    private String secondParam;

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setTopics(List<String> topics) {
        this.topics = topics;
    }

    /** Other name of setFirstParam: the latitude. */
    public void setName(String name) {
        this.firstParam = name;
    }

    /** Other name of setSecondParam: the longitude. */
    public void setContact(String contact) {
        this.secondParam = contact;
    }

    public void setFirstParam(String firstParam) {
        this.firstParam = firstParam;
    }

    public void setSecondParam(String secondParam) {
        this.secondParam = secondParam;
    }
}

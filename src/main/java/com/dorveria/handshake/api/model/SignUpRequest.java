package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of a topic sign-up. Fields left null are omitted when serialized.
 */
public class SignUpRequest {
    @SerializedName("topic_id")
    private String topicId;
    @SerializedName("topics")
    private List<String> topics;
    @SerializedName("name")
    private String name;
    @SerializedName("contact")
    private String contact;
    @SerializedName("first_param")
    private String firstParam;
    @SerializedName("second_param")
    private String secondParam;

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setTopics(List<String> topics) {
        this.topics = topics;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setFirstParam(String firstParam) {
        this.firstParam = firstParam;
    }

    public void setSecondParam(String secondParam) {
        this.secondParam = secondParam;
    }
}

package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of MentorFlashTalkApi.submitTopics: the ids of the topics sent.
 */
public class TopicIdsRequest {
    @SerializedName("topic_ids")
    private List<String> topicIds;

    public void setTopicIds(List<String> topicIds) {
        this.topicIds = topicIds;
    }
}

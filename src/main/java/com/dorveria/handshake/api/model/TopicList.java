package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

import com.dorveria.handshake.model4.Topic;

import java.util.List;

/**
 * The topics set for a group chat room (MentorFlashTalkApi.listTopics), and whether they can still
 * be edited.
 */
public class TopicList {
    @SerializedName("can_edit")
    private Boolean canEdit;
    @SerializedName("topics")
    private List<Topic> topics;

    public Boolean getCanEdit() {
        return canEdit;
    }

    public List<Topic> getTopics() {
        return topics;
    }
}

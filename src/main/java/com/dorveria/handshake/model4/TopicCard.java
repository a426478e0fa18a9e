/*
 * Read-only topic card parsed from JSON: topic id and name, a type, a combined intro and a nested
 * LabelGroup. Every field has a getter and none has a setter.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class TopicCard {
    @SerializedName("combine_intro")
    private String combineIntro;
    /**
     * Typed as a single LabelGroup, so Gson expects a JSON object under topic_groups; an array
     * there makes parsing fail.
     */
    @SerializedName("topic_groups")
    private LabelGroup topicGroups;
    @SerializedName("topic_id")
    private String topicId;
    @SerializedName("topic_name")
    private String topicName;
    @SerializedName("type")
    private String type;

    public String getCombineIntro() {
        return combineIntro;
    }

    public LabelGroup getTopicGroups() {
        return topicGroups;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getType() {
        return type;
    }
}

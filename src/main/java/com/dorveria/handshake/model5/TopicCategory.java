/*
 * Category holding a list of RecommendTopic entries; score arrives as a string, and the class has
 * no accessors.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopicCategory {
    @SerializedName("desc")
    private String desc;
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("recommend_topics")
    private List<RecommendTopic> recommendTopics;
    @SerializedName("score")
    private String score;
}

/*
 * Groups a list of Topic entries under one date string and crowd type as Gson parses them; all
 * three fields are read-only through getters.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopicGroup {

    @SerializedName("crowd_type")
    private String crowdType;

    @SerializedName("date")
    private String date;

    @SerializedName("topics")
    private List<Topic> topics;

    public String getCrowdType() {
        return crowdType;
    }

    public String getDate() {
        return date;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<Topic> getTopics() {
        return topics;
    }
}

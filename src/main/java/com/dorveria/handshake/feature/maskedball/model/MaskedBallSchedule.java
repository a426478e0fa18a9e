/*
 * Holds one schedule entry mapped to JSON by Gson, whose @SerializedName keys tie snake_case names
 * such as crowd_type and is_expand to these fields. Getters and setters expose the fields, though
 * crowdType has a setter and no getter.
 */
package com.dorveria.handshake.feature.maskedball.model;

import com.google.gson.annotations.SerializedName;
import com.dorveria.handshake.model4.Topic;

import java.util.List;

public class MaskedBallSchedule {

    @SerializedName("crowd_type")
    private String crowdType;

    @SerializedName("date")
    private String date;

    @SerializedName("default_id")
    private String defaultId;

    /**
     * This is a boxed Boolean, so a payload without is_expand leaves it null, and unboxing the
     * value from getIsExpand() then throws NullPointerException.
     */
    @SerializedName("is_expand")
    private Boolean isExpand;

    @SerializedName("topics")
    private List<Topic> topics;

    public String getDate() {
        return date;
    }

    public Boolean getIsExpand() {
        return isExpand;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    public String getDefaultId() {
        return defaultId;
    }

    public void setCrowdType(String crowdType) {
        this.crowdType = crowdType;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDefaultId(String defaultId) {
        this.defaultId = defaultId;
    }

    public void setTopics(List<Topic> topics) {
        this.topics = topics;
    }

    public void setIsExpand(Boolean isExpand) {
        this.isExpand = isExpand;
    }
}

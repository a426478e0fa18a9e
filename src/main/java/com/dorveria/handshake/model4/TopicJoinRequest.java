/*
 * Body for joining a topic, with a code id, two coordinate strings, two topic ids, a
 * user_questions list and a wx_group string.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopicJoinRequest {
    @SerializedName("code_id")
    private String codeId;
    /**
     * The "la" and "lo" keys fill latitude and longitude as strings, so callers must format the
     * numbers before setting them.
     */
    @SerializedName("la")
    private String latitude;
    @SerializedName("lo")
    private String longitude;
    @SerializedName("maverick_topic_id")
    private String maverickTopicId;
    @SerializedName("topic_id")
    private String topicId;
    /**
     * userQuestions and wxGroup have no setters, so they stay null on objects built in code, and
     * under Gson's default settings they are left out of the output.
     */
    @SerializedName("user_questions")
    private List<String> userQuestions;
    @SerializedName("wx_group")
    private String wxGroup;

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMaverickTopicId(String maverickTopicId) {
        this.maverickTopicId = maverickTopicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}

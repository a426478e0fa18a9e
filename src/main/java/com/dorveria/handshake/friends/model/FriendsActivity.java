/*
 * Gson model of one activity within a friends topic: when it started, the member involved, its
 * publisher and the topic's id, name and status. Gson fills the private fields from the JSON keys
 * named in the annotations.
 */
package com.dorveria.handshake.friends.model;

import com.google.gson.annotations.SerializedName;

public class FriendsActivity {

    @SerializedName("date_started")
    private String dateStarted;

    @SerializedName("member")
    private FriendsMember member;

    @SerializedName("publisher")
    private String publisher;

    @SerializedName("topic_id")
    private String topicId;

    @SerializedName("topic_name")
    private String topicName;

    @SerializedName("topic_status")
    private String topicStatus;

    @SerializedName("id")
    private Integer id;

    /**
     * Returned as the raw JSON string; no date parsing happens here.
     */
    public String getDateStarted() {
        return dateStarted;
    }

    public FriendsMember getMember() {
        return member;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getTopicStatus() {
        return topicStatus;
    }
}

/*
 * Gson model of one friends topic as FriendsTopicApi returns it, holding its activities, a close
 * grade, the publisher string and profile, and a remark name for the publisher. All fields use
 * reference types, so any key missing from the JSON reads back as null.
 */
package com.dorveria.handshake.friends.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FriendsTopic {

    @SerializedName("activities")
    private List<FriendsActivity> activities;

    @SerializedName("close_grade")
    private Float closeGrade;

    @SerializedName("publisher")
    private String publisher;

    @SerializedName("publisher_profile")
    private PublisherProfile publisherProfile;

    @SerializedName("publisher_remark_name")
    private String publisherRemarkName;

    public List<FriendsActivity> getActivities() {
        return activities;
    }

    public Float getCloseGrade() {
        return closeGrade;
    }

    public String getPublisher() {
        return publisher;
    }

    public PublisherProfile getPublisherProfile() {
        return publisherProfile;
    }

    public String getPublisherRemarkName() {
        return publisherRemarkName;
    }
}

/*
 * Has only getters, so instances come from Gson, and any key missing from the JSON leaves its
 * field null.
 */
package com.dorveria.handshake.friends.model;

import com.google.gson.annotations.SerializedName;

/**
 * The friend who joined the topics (FriendsTopic.publisherProfile).
 */
public class PublisherProfile {
    @SerializedName("uid")
    private String uid;
    @SerializedName("name")
    private String name;
    @SerializedName("avatar")
    private String avatar;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}

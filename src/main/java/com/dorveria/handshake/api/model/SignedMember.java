/*
 * Gson model of one user in the list that ChatRoomApi.getTopicMembers returns for a topic.
 */
package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user signed up for a topic (ChatRoomApi.getTopicMembers).
 */
public class SignedMember {
    @SerializedName("user_id")
    private String userId;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("avatar")
    private String avatar;
    /**
     * status is a plain String, so comparisons must match the server's text exactly, including
     * case.
     */
    @SerializedName("status")
    private String status;

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getStatus() {
        return status;
    }
}

package com.dorveria.handshake.invite.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of InvitationApi.requestRoom: asks for a listening room for the invitation and topic.
 */
public class RoomRequest {
    @SerializedName("invite_id")
    private String inviteId;
    @SerializedName("topic_id")
    private String topicId;

    public void setInviteId(String inviteId) {
        this.inviteId = inviteId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}

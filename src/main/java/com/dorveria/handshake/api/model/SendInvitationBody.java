package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of RoomInviteApi.invite: who is invited, and the kind of invitation.
 */
public class SendInvitationBody {
    @SerializedName("to_uid")
    private String toUid;
    @SerializedName("type")
    private Integer type;

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}

package com.dorveria.handshake.invite.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of InvitationApi.requestRoom: the room assigned.
 */
public class RoomResponse {
    @SerializedName("room_id")
    private String roomId;

    public String getRoomId() {
        return roomId;
    }
}

/*
 * Minimal room record with an id, a room_id and a status; the status has no getter.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class RoomSummary {
    @SerializedName("id")
    private String id;
    @SerializedName("room_id")
    private String roomId;
    @SerializedName("status")
    private String status;

    public String getId() {
        return id;
    }

    public String getRoomId() {
        return roomId;
    }
}

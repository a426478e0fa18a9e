/*
 * Response carrying one room id string, read through getRoomId.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class RoomIdResponse {
    @SerializedName("room_id")
    private String roomId;

    public String getRoomId() { return roomId; }
}

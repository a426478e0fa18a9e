/*
 * Holds one room_id string mapped to and from JSON.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class RoomRef {
    @SerializedName("room_id")
    private String roomId;
}

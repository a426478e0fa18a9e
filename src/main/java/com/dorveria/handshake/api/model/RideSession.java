/*
 * Maps a bus session from JSON: its identifiers, name, status and type, its chat room and station,
 * and several date fields kept as raw strings. Getters cover the id, chat room, end date, station
 * id and type.
 */
package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A bus session.
 */
public class RideSession {
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("status")
    private String status;

    @SerializedName("date_arrived")
    private String dateArrived;

    @SerializedName("chat_room_id")
    private String chatRoomId;

    @SerializedName("date_end")
    private String dateEnd;

    /**
     * Kept as the raw string from the reply; no parsing to a date happens here.
     */
    @SerializedName("date_now")
    private String dateNow;

    @SerializedName("station_id")
    private String stationId;

    @SerializedName("date_created")
    private String dateCreated;

    @SerializedName("type")
    private String type;

    public String getId() { return id; }
    public String getChatRoomId() { return chatRoomId; }
    public String getDateEnd() { return dateEnd; }
    public String getStationId() { return stationId; }
    public String getType() { return type; }
}

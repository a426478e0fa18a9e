/*
 * Maps one station instance from JSON: its id, type and status, the drive and creation dates, the
 * participation flag, the chat room, the nested bus session, the member count and the question
 * ids. Only id and type have getters.
 */
package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A station instance.
 */
public class StationDetail {
    @SerializedName("id")
    private String id;

    @SerializedName("type")
    private String type;

    @SerializedName("status")
    private String status;

    @SerializedName("date_drive")
    private String dateDrive;

    @SerializedName("date_created")
    private String dateCreated;

    @SerializedName("is_participate")
    private Boolean isParticipate;

    @SerializedName("chat_room_id")
    private String chatRoomId;

    @SerializedName("bus")
    private RideSession bus;

    @SerializedName("member_count")
    private Integer memberCount;

    /**
     * Questions arrive as a list of strings, not as QuestionCard objects.
     */
    @SerializedName("questions")
    private List<String> questions;

    public String getId() { return id; }
    public String getType() { return type; }
}

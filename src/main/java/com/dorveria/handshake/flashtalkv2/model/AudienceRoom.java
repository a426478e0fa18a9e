package com.dorveria.handshake.flashtalkv2.model;

import com.google.gson.annotations.SerializedName;

/**
 * A topic room a visitor can join as audience (AudienceRoomApi.getRooms with source "audience").
 */
public class AudienceRoom {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

package com.dorveria.handshake.flashtalkv2.model;

import com.google.gson.annotations.SerializedName;

/**
 * A group chat room open to visitors (FlashtalkV2Api.getGroupRooms).
 */
public class GroupRoom {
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

/*
 * Gson fills both fields by their JSON names, and either getter returns null when the reply omits
 * that field.
 */
package com.dorveria.handshake.flashtalkv2.model;

import com.google.gson.annotations.SerializedName;

/**
 * A voice room open to visitors (FlashtalkV2Api.getRooms).
 */
public class Room {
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

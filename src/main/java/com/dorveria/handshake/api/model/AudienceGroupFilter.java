package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * One audience group a topic list can be filtered by.
 */
public class AudienceGroupFilter {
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

    public void setName(String name) {
        this.name = name;
    }
}

package com.dorveria.handshake.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * A question a mentee posted on a meet draft (ApiService.postQuestion).
 */
public class MeetQuestion {
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}

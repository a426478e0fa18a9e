package com.dorveria.handshake.mentormeetv1.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of ApiService.createMeet: the meet created.
 */
public class MeetResponse {
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}

package com.dorveria.handshake.mentorboardv1.model;

import com.google.gson.annotations.SerializedName;

/**
 * An entry of the open boards; its guid names the matched list it stands for.
 */
public class BoardEntry {
    @SerializedName("guid")
    private String guid;

    public String getGuid() {
        return guid;
    }
}

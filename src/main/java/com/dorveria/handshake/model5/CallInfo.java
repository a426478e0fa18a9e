package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

/**
 * A one-to-one call (CallApi); its id addresses calls/{id}.
 */
public class CallInfo {
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}

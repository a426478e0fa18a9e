package com.dorveria.handshake.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the user is in a listening room, and whether the request went through.
 */
public class ListeningStatusResponse {
    @SerializedName("listening")
    private Boolean listening;

    @SerializedName("success")
    private Boolean success;

    public Boolean getListening() { return listening; }
    public Boolean getSuccess() { return success; }
}

package com.dorveria.handshake.mentorflashtalkv2.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of PartyApi.postStartParty: when the party starts, in UTC.
 */
public class StartPartyBody {
    @SerializedName("start_time")
    private String startTime;

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}

/*
 * Pairs a station's detail with the list of participant profiles returned for it.
 */
package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Members of a station.
 */
public class StationMembers {
    @SerializedName("members")
    private List<MemberProfile> members;

    @SerializedName("station")
    private StationDetail station;
}

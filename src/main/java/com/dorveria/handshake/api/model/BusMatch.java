package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Bus match result - group of matched members.
 */
public class BusMatch {
    @SerializedName("bus_id")
    private String busId;

    /**
     * Each member is a MatchCandidate with its nested user profile.
     */
    @SerializedName("members")
    private List<MatchCandidate> members;
}

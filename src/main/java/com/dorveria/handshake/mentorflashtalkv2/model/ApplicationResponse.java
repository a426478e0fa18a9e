/*
 * Gson model wrapping the applications array.
 */
package com.dorveria.handshake.mentorflashtalkv2.model;

import com.google.gson.annotations.SerializedName;

import com.dorveria.handshake.model4.RoomSessionInfo;

import java.util.List;

/**
 * The current user's applications (ApplicationApi.listApplications).
 */
public class ApplicationResponse {
    /**
     * Each entry parses as RoomSessionInfo; the list is null, not empty, when the key is absent.
     */
    @SerializedName("applications")
    private List<RoomSessionInfo> applications;

    public List<RoomSessionInfo> getApplications() {
        return applications;
    }
}

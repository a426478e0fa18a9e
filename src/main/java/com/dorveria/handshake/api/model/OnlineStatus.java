/*
 * Holds a member's status string and the date they were last online, both as raw strings.
 */
package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Member online status.
 */
public class OnlineStatus {
    @SerializedName("status")
    private String status;

    @SerializedName("date_online")
    private String dateOnline;
}

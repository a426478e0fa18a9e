/*
 * Holds the Gson-read state of a room session: start date, duration, a member list with friend
 * flags and avatars, and a status string.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RoomSession {
    @SerializedName("date_started")
    private String dateStarted;

    @SerializedName("duration")
    private Integer duration;

    @SerializedName("members")
    private List<MemberInfo> members;

    @SerializedName("status")
    private String status;
}

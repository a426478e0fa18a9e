/*
 * Gson model of one duration choice, carrying the choice itself, three differently named info
 * strings and a meet type. Every field is a plain string, so any numeric duration stays unparsed
 * here.
 */
package com.dorveria.handshake.boards.model;

import com.google.gson.annotations.SerializedName;

public class DurationOption {

    @SerializedName("duration_choice")
    private String durationChoice;

    @SerializedName("detail_duration_info")
    private String detailDurationInfo;

    @SerializedName("self_duration_info")
    private String selfDurationInfo;

    @SerializedName("sysinfo_duration_info")
    private String sysinfoDurationInfo;

    @SerializedName("meet_type")
    private String meetType;
}

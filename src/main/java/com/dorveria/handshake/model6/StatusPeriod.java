/*
 * A status with a start time, an end time and its ScoreItem list, bound by Gson; the times stay
 * raw strings.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StatusPeriod {
    @SerializedName("status")
    private String status;

    @SerializedName("time_start")
    private String timeStart;

    @SerializedName("time_end")
    private String timeEnd;

    @SerializedName("items")
    private List<ScoreItem> items;
}

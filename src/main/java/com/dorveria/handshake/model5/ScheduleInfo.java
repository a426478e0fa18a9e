/*
 * Holds a schedule entry's start date, intro and name as strings read by Gson.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class ScheduleInfo {
    @SerializedName("date_start")
    private String dateStart;

    @SerializedName("intro")
    private String intro;

    @SerializedName("name")
    private String name;
}

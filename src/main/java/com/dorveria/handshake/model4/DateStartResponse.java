/*
 * Holds the "date_start" value as an unparsed string.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class DateStartResponse {
    @SerializedName("date_start")
    private String dateStart;
}

/*
 * Wraps the single integer left_times decoded from a response body.
 */
package com.dorveria.handshake.model3;

import com.google.gson.annotations.SerializedName;

public class LeftTimesResponse {
    @SerializedName("left_times")
    private Integer leftTimes;
}

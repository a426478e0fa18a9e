/*
 * Wraps a single status string decoded from a response body.
 */
package com.dorveria.handshake.model3;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {
    @SerializedName("status")
    private String status;
}

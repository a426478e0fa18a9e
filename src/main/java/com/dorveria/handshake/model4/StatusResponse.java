/*
 * Holds one status string from a response, with no accessor.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {
    @SerializedName("status")
    private String status;
}

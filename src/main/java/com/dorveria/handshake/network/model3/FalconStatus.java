/*
 * Holds the falcon_status string and a reason string, both null when the JSON omits them.
 */
package com.dorveria.handshake.network.model3;

import com.google.gson.annotations.SerializedName;

public class FalconStatus {
    @SerializedName("falcon_status")
    private String falconStatus;
    @SerializedName("reason")
    private String reason;
}

/*
 * Carries a single id string, mapped to the JSON key id.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class IdPayload {
    @SerializedName("id")
    private String id;
}

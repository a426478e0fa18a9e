/*
 * Request body holding a single cancel_type string, set before the object is serialized to JSON.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class CancelRequest {
    @SerializedName("cancel_type")
    private String cancelType;

    public void setCancelType(String cancelType) {
        this.cancelType = cancelType;
    }
}

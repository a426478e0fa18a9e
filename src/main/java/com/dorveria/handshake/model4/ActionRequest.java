/*
 * Request body that Gson writes as a single "action" key, filled through its only setter.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class ActionRequest {
    @SerializedName("action")
    private String action;

    public void setAction(String action) {
        this.action = action;
    }
}

/*
 * Request body with one "type" string, set through setType.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class TypeRequest {
    @SerializedName("type")
    private String type;

    public void setType(String type) {
        this.type = type;
    }
}

/*
 * Request body carrying one type string, set through setType before serialization.
 */
package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Generic type request body.
 */
public class TypeRequest {
    @SerializedName("type")
    private String type;

    public void setType(String v) { this.type = v; }
}

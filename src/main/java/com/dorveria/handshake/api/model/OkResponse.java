/*
 * Wraps a JSON acknowledgment whose single ok flag getOk returns, which is null if the key is
 * missing.
 */
package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Simple acknowledgment response.
 */
public class OkResponse {
    @SerializedName("ok")
    private Boolean ok;

    public Boolean getOk() { return ok; }
}

/*
 * Reads one "ok" Boolean, and getOk returns null when the key is missing.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class OkFlag {
    @SerializedName("ok")
    private Boolean ok;

    public Boolean getOk() {
        return ok;
    }
}

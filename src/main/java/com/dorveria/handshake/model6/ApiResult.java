/*
 * Wraps a response's "ok" flag, and getOk returns null when that key is absent.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class ApiResult {
    @SerializedName("ok")
    private Boolean ok;

    public Boolean getOk() {
        return ok;
    }
}

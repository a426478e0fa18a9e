/*
 * Wraps the boolean ok flag, and getOk returns null if the key is missing.
 */
package com.dorveria.handshake.model3;

import com.google.gson.annotations.SerializedName;

public class OkResponse {
    @SerializedName("ok")
    private Boolean ok;

    public Boolean getOk() {
        return ok;
    }
}

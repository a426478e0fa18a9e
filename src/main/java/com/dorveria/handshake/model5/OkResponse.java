/*
 * Reads the ok flag; getOk returns null when the key was absent from the JSON.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class OkResponse {
    @SerializedName("ok")
    private Boolean ok;

    public Boolean getOk() { return ok; }
}

/*
 * Like OkFlag but with an extra "text" string, though only ok has a getter.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class OkResult {
    @SerializedName("ok")
    private Boolean ok;
    @SerializedName("text")
    private String text;

    public Boolean getOk() {
        return ok;
    }
}

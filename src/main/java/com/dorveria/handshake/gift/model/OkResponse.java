/*
 * Holds the ok flag of a success reply. getOk returns null if the key is absent.
 */
package com.dorveria.handshake.gift.model;

import com.google.gson.annotations.SerializedName;

public class OkResponse {

    @SerializedName("ok")
    private Boolean ok;

    public Boolean getOk() {
        return ok;
    }
}

/*
 * Request body holding a list of id strings under the JSON key ids.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IdsRequest {
    @SerializedName("ids")
    private List<String> ids;

    /**
     * Keeps the caller's list reference, so later edits to that list appear in the serialized
     * output.
     */
    public void setIds(List<String> ids) {
        this.ids = ids;
    }
}

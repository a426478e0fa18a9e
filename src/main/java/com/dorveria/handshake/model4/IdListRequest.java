/*
 * Sends a list of Integer ids under the "a_ids" key. setIds keeps the caller's list reference
 * rather than a copy, so later changes to that list show up here.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IdListRequest {
    @SerializedName("a_ids")
    private List<Integer> ids;

    public List<Integer> getIds() {
        return ids;
    }

    public void setIds(List<Integer> ids) {
        this.ids = ids;
    }
}

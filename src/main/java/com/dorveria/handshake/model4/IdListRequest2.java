/*
 * Request body whose ids list Gson writes under the ids key; callers fill it through setIds.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IdListRequest2 {
    @SerializedName("ids")
    private List<String> ids;

    public void setIds(List<String> ids) {
        this.ids = ids;
    }
}

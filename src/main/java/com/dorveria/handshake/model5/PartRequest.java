/*
 * Request body carrying one part id, set through its setter and written by Gson as part_id.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class PartRequest {
    @SerializedName("part_id")
    private String partId;

    public void setPartId(String partId) {
        this.partId = partId;
    }
}

package com.dorveria.handshake.network.model;

import com.google.gson.annotations.SerializedName;

public class ResultFlag {
    @SerializedName("result")
    private Boolean result;

    /**
     * Null rather than false when the response omits "result".
     */
    public Boolean getResult() {
        return result;
    }
}

package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Outcome of a report, follow or block request. Some endpoints answer with success, others with ok;
 * an absent key reads as null.
 */
public class ReportResult {
    @SerializedName("success")
    private Boolean success;
    @SerializedName("ok")
    private Boolean ok;

    public Boolean getSuccess() {
        return success;
    }

    public Boolean getOk() {
        return ok;
    }

    public boolean isSuccess() {
        return Boolean.TRUE.equals(success) || Boolean.TRUE.equals(ok);
    }
}

/*
 * Gson model of the log-off reply.
 */
package com.dorveria.handshake.mentorauthv1.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of MentorAuthApi.logOffAccount.
 */
public class LogOffResult {
    /**
     * Boxed, so it is null when the reply lacks the key.
     */
    @SerializedName("ok")
    private Boolean ok;

    public Boolean getOk() {
        return ok;
    }
}

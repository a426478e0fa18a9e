/*
 * Gson model of the withdrawal reply.
 */
package com.dorveria.handshake.mentorbankv1.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of BankService.withdraw.
 */
public class WithdrawResult {
    /**
     * Null, not false, when the reply omits it.
     */
    @SerializedName("success")
    private Boolean success;

    public Boolean getSuccess() {
        return success;
    }
}

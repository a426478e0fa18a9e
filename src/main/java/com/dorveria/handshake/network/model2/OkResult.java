/*
 * Single boolean "ok" returned by requestMobileVerification and verifyMobile.
 */
package com.dorveria.handshake.network.model2;

import com.google.gson.annotations.SerializedName;

public class OkResult {

    @SerializedName("ok")
    private Boolean ok;

    public Boolean getOk() {
        return ok;
    }
}

/*
 * Body for VerifyService.verifyMobile, holding only the verification code under "code".
 */
package com.dorveria.handshake.network.model2;

import com.google.gson.annotations.SerializedName;

public class VerifyCodeRequest {

    @SerializedName("code")
    private String code;

    public void setCode(String code) {
        this.code = code;
    }

}

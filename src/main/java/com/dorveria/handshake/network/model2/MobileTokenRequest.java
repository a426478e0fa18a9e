/*
 * Body for AccountService.requestMobileVerification, pairing a mobile number with a token string;
 * setters fill it before the call.
 */
package com.dorveria.handshake.network.model2;

import com.google.gson.annotations.SerializedName;

public class MobileTokenRequest {

    @SerializedName(value = "mobile")
    private String mobile;

    @SerializedName(value = "token")
    private String token;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMobile() {
        return mobile;
    }

    public String getToken() {
        return token;
    }
}

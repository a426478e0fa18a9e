package com.dorveria.handshake.auth.model;

import com.google.gson.annotations.SerializedName;

/**
 * The account a WeChat login reached (LoginResponse.account), with its token and mobile number.
 */
public class AccountInfo {
    @SerializedName("token")
    private String token;
    @SerializedName("mobile")
    private String mobile;

    public String getToken() {
        return token;
    }

    public String getMobile() {
        return mobile;
    }
}

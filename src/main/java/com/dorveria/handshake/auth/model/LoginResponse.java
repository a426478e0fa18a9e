package com.dorveria.handshake.auth.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of LoginService.login: a state when the login went through, else the token and account the
 * WeChat identity is already bound to.
 */
public class LoginResponse {
    @SerializedName("state")
    private String state;
    @SerializedName("token")
    private String token;
    @SerializedName("account")
    private AccountInfo account;

    public String getState() {
        return state;
    }

    public String getToken() {
        return token;
    }

    public AccountInfo getAccount() {
        return account;
    }
}

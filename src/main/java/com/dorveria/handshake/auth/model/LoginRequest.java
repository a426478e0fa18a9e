package com.dorveria.handshake.auth.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of LoginService.login, a password grant for a WeChat identity: the client id names the
 * channel's WeChat app, the username is the WeChat openId and the password its access token.
 * Kotlin callers set the same fields as platform (or source), openId and accessToken.
 */
public class LoginRequest {
    @SerializedName("client_id")
    private String clientId;
    @SerializedName("grant_type")
    private String grantType;
    @SerializedName("username")
    private String username;
    @SerializedName("password")
    private String password;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getGrantType() {
        return grantType;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPlatform() {
        return clientId;
    }

    public void setPlatform(String platform) {
        this.clientId = platform;
    }

    public String getSource() {
        return clientId;
    }

    public void setSource(String source) {
        this.clientId = source;
    }

    public String getOpenId() {
        return username;
    }

    public void setOpenId(String openId) {
        this.username = openId;
    }

    public String getAccessToken() {
        return password;
    }

    public void setAccessToken(String accessToken) {
        this.password = accessToken;
    }
}

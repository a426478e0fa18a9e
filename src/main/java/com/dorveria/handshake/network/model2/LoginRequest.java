/*
 * Request body posted to "oauth/jwt" and "weixin/bind" by AccountService. It holds every
 * credential a login path might send: the verification code and its type, mobile, auth approach,
 * grant type, and username with password. Callers fill only the setters their flow needs. Gson
 * writes each field under the key named in its annotation, and fullname has no setter, so it is
 * only ever filled by Gson.
 */
package com.dorveria.handshake.network.model2;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {

    /**
     * This class does not check which fields a given grant type needs; code and code_type go
     * together as they do in MobileBindRequest.
     */
    @SerializedName(value = "code")
    private String code;

    @SerializedName(value = "code_type")
    private String codeType;

    @SerializedName(value = "fullname")
    private String fullname;

    @SerializedName(value = "mobile")
    private String mobile;

    @SerializedName("auth_approach")
    private String authApproach;

    @SerializedName(value = "grant_type")
    private String grantType;

    @SerializedName(value = "password")
    private String password;

    @SerializedName(value = "username")
    private String username;

    public void setAuthApproach(String authApproach) {
        this.authApproach = authApproach;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAuthApproach() {
        return authApproach;
    }

    public String getGrantType() {
        return grantType;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCode() {
        return code;
    }

    public String getCodeType() {
        return codeType;
    }
}

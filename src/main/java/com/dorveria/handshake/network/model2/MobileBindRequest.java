/*
 * Body for bindMobile and changeMobile in AccountService: a mobile number plus a verification code
 * and its type. It has setters and no getters, so Gson is its only reader.
 */
package com.dorveria.handshake.network.model2;

import com.google.gson.annotations.SerializedName;

public class MobileBindRequest {

    @SerializedName(value = "code")
    private String code;

    @SerializedName(value = "code_type")
    private String codeType;

    @SerializedName(value = "mobile")
    private String mobile;

    public void setCode(String code) {
        this.code = code;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}

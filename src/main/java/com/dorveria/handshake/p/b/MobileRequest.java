package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

/**
 * 手机绑定信息     ["mobile"]
 */
public class MobileRequest {

    /**
     * mobile
     */
    @SerializedName("mobile")
    private String mobile;
}

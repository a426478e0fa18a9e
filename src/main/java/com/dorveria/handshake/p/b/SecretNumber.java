package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

/**
 * 获取回拨电话
 */
public class SecretNumber {

    /**
     * secret_no
     */
    @SerializedName("secret_no")
    private String secretNo;
}

/*
 * Wraps the integer status returned by checkSayHello, which is null when the key is absent.
 */
package com.dorveria.handshake.gift.model;

import com.google.gson.annotations.SerializedName;

/**
 * 打招呼状态
 */
public class SayHelloStatus {

    @SerializedName("status")
    private Integer status;

    public Integer getStatus() {
        return status;
    }
}

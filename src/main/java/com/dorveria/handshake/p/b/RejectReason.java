package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

/**
 * 拒绝约课的原因     ["reason"]
 */
public class RejectReason {

    /**
     * reason
     */
    @SerializedName("reason")
    private String reason;
}

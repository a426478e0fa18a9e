package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

/**
 * 请求返回数据
 */
public class ErrorResponse {
    /**
     * code
     */
    @SerializedName("code")
    private Integer code;

    /**
     * msg
     */
    @SerializedName("msg")
    private String msg;
}

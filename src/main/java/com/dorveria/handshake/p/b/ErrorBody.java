package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

/**
 * Error信息      ["text", "error_code", "message"]
 */
public class ErrorBody {

    /**
     * text
     */
    @SerializedName("text")
    private String text;

    /**
     * error_code
     */
    @SerializedName("error_code")
    private String errorCode;

    /**
     * message
     */
    @SerializedName("message")
    private String message;
}

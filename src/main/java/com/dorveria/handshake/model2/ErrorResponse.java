/*
 * Gson model of an error reply: an error code plus two separate text fields, message and text.
 */
package com.dorveria.handshake.model2;

import com.google.gson.annotations.SerializedName;

/**
 * 错误响应
 */
public class ErrorResponse {
    @SerializedName("error_code")
    private String errorCode;
    
    @SerializedName("message")
    private String message;
    
    @SerializedName("text")
    private String text;
}

/*
 * Gson model for an error payload carrying text, a message and an error code, the code read as a
 * string.
 */
package com.dorveria.handshake.network.model4;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {

    @SerializedName("text")
    private String text;

    @SerializedName("message")
    private String message;

    @SerializedName("error_code")
    private String errorCode;
}

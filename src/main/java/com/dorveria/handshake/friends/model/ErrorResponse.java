/*
 * Gson model of an error body with error_code, text and message fields, and no accessors.
 */
package com.dorveria.handshake.friends.model;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {

    @SerializedName("error_code")
    private String errorCode;

    @SerializedName("text")
    private String text;

    @SerializedName("message")
    private String message;
}

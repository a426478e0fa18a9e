/*
 * Gson model of an error body with text, message and error_code strings, all optional.
 */
package com.dorveria.handshake.boards.model;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {

    @SerializedName("text")
    private String text;

    @SerializedName("message")
    private String message;

    @SerializedName("error_code")
    private String errorCode;
}

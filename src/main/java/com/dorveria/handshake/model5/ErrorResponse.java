/*
 * Holds an error payload: an error code plus the message and text strings that Gson reads from
 * JSON.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {
    @SerializedName("error_code")
    private String errorCode;

    @SerializedName("message")
    private String message;

    @SerializedName("text")
    private String text;
}

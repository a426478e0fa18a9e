/*
 * Gson model of an error body: an error code, a text and a message, each an optional string.
 */
package com.dorveria.handshake.api.model2;

import com.google.gson.annotations.SerializedName;

public class ApiError {

    @SerializedName("error_code")
    private String errorCode;

    @SerializedName("text")
    private String text;

    @SerializedName("message")
    private String message;

}

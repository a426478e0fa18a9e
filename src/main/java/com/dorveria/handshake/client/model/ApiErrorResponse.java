/*
 * Gson model of an error body with three strings: text, error_code and message.
 */
package com.dorveria.handshake.client.model;

import com.google.gson.annotations.SerializedName;

public class ApiErrorResponse {

    @SerializedName("text")
    private String text;

    @SerializedName("error_code")
    private String errorCode;

    @SerializedName("message")
    private String message;

}

/*
 * Gson model of an error body: text, error_code and message strings, plus an "errors" array read
 * into a list of strings.
 */
package com.dorveria.handshake.network.model2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ErrorResponse {

    @SerializedName("text")
    private String text;

    @SerializedName("errors")
    private List<String> errors;

    @SerializedName("error_code")
    private String errorCode;

    @SerializedName("message")
    private String message;

}

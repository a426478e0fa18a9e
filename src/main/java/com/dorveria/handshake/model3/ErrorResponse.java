/*
 * Holds the error code, message and text of an error body, each as a String field that Gson fills.
 */
package com.dorveria.handshake.model3;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {
    @SerializedName("error_code")
    private String errorCode;

    @SerializedName("message")
    private String message;

    @SerializedName("text")
    private String text;
}

/*
 * Holds an error body with error_code, message and text. All three are strings and none has an
 * accessor.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {
    @SerializedName("error_code")
    private String errorCode;
    @SerializedName("message")
    private String message;
    @SerializedName("text")
    private String text;
}

/*
 * Holds the JSON body of a failed request: a text, a message and an error code, all kept as
 * strings.
 */
package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Error response for failed requests.
 */
public class ErrorResponse {
    @SerializedName("text")
    private String text;

    @SerializedName("message")
    private String message;

    @SerializedName("error_code")
    private String errorCode;
}

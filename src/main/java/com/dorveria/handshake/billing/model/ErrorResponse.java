/*
 * Gson-mapped error body with error_code, message and text keys, and no accessors declared.
 */
package com.dorveria.handshake.billing.model;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {

    @SerializedName("error_code")
    private String errorCode;

    @SerializedName("message")
    private String message;

    @SerializedName("text")
    private String text;

}

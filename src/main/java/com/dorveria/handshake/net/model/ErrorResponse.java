package com.dorveria.handshake.net.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson error body. Fields absent from the JSON stay null, including errors.
 */
public final class ErrorResponse {

    @SerializedName("message")
    private String message;

    @SerializedName("code")
    private String code;

    @SerializedName("errors")
    private List<FieldError> errors;
}

/*
 * Gson model for an API error body. Each field maps one JSON key, so bodies in different error
 * shapes, carrying message, error, detail or user_message, all parse into this one type, and keys
 * absent from the body leave their fields null. Per-field problems arrive as the errors list of
 * FieldError. message and error are the only fields with setters.
 */
package com.dorveria.handshake.net.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ErrorResponse {

    @SerializedName("message")
    private String message;

    @SerializedName("code")
    private String code;

    /**
     * Null when the body has no "errors" array.
     */
    @SerializedName("errors")
    private List<FieldError> errors;

    @SerializedName("error")
    private String error;

    @SerializedName("error_code")
    private String errorCode;

    @SerializedName("error_type")
    private String errorType;

    @SerializedName("user_message")
    private String userMessage;

    @SerializedName("detail")
    private String detail;

    @SerializedName("type")
    private String type;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public List<FieldError> getErrors() {
        return errors;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public String getDetail() {
        return detail;
    }

    public String getType() {
        return type;
    }
}

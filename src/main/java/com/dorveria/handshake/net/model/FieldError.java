/*
 * Gson model for one entry of ErrorResponse's "errors" array, naming the field, a code and a
 * message; keys absent from the JSON stay null.
 */
package com.dorveria.handshake.net.model;

import com.google.gson.annotations.SerializedName;

public final class FieldError {

    @SerializedName("field")
    private String field;

    @SerializedName("code")
    private String code;

    @SerializedName("message")
    private String message;

    public String getField() {
        return field;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

/*
 * Maps an error reply's error_code, message and text strings through Gson.
 */
package com.dorveria.handshake.notice.model;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {

    @SerializedName("error_code")
    private String errorCode;
    @SerializedName("message")
    private String message;
    @SerializedName("text")
    private String text;

}

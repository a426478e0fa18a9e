/*
 * Carries an error code plus two separate text fields from an error body; each is null when its
 * key is missing.
 */
package com.dorveria.handshake.network.model3;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {
    @SerializedName("error_code")
    private String errorCode; // 错误代码
    @SerializedName("message")
    private String message; // 错误内容
    @SerializedName("text")
    private String text; // 错误内容
}

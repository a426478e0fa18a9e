/*
 * Gson model for an error body with a nullable numeric code, a message and a text.
 */
package com.dorveria.handshake.auth.model;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {

  @SerializedName("error_code")
  private Integer errorCode;

  @SerializedName("message")
  private String message;

  @SerializedName("text")
  private String text;
}

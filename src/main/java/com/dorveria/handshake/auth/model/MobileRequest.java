/*
 * Gson request body carrying only a mobile number.
 */
package com.dorveria.handshake.auth.model;

import com.google.gson.annotations.SerializedName;

public class MobileRequest {
  @SerializedName("mobile")
  private String mobile;
}

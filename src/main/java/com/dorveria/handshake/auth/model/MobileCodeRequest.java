/*
 * Gson request body sending a mobile number together with a code.
 */
package com.dorveria.handshake.auth.model;

import com.google.gson.annotations.SerializedName;

public class MobileCodeRequest {
  @SerializedName("mobile")
  private String mobile;

  @SerializedName("code")
  private String code;
}

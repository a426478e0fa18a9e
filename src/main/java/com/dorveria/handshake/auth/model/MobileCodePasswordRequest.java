/*
 * Gson request body combining a mobile number, its verification code and a password.
 */
package com.dorveria.handshake.auth.model;

import com.google.gson.annotations.SerializedName;

public class MobileCodePasswordRequest {

  @SerializedName("mobile")
  private String mobile;

  @SerializedName("code")
  private String code;

  @SerializedName("password")
  private String password;
}

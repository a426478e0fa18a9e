/*
 * Gson body asking for an SMS code for a mobile number, with a code type.
 */
package com.dorveria.handshake.auth.model;

import com.google.gson.annotations.SerializedName;

public class SmsCodeRequest {

  @SerializedName("mobile")
  private String mobile;

  @SerializedName("code_type")
  private String codeType;
}

/*
 * Gson model pairing a mobile number with a nullable flag for whether it is bound.
 */
package com.dorveria.handshake.auth.model;

import com.google.gson.annotations.SerializedName;

/**
 *  手机号绑定状态
 */

public class MobileBindResponse {

  @SerializedName("mobile")
  private String mobile;

  @SerializedName("bound")
  private Boolean bound;
}

/*
 * Gson model holding the openid string from a response body.
 */
package com.dorveria.handshake.auth.model;

import com.google.gson.annotations.SerializedName;

public class OpenIdResponse {

  @SerializedName("openid")
  private String openid;
}

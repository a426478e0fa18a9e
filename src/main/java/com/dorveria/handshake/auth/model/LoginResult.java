/*
 * Gson model of a login reply: user id, access token and a nullable gift amount.
 */
package com.dorveria.handshake.auth.model;

import com.google.gson.annotations.SerializedName;

public class LoginResult {

  @SerializedName("uid")
  private String uid;

  @SerializedName("access_token")
  private String accessToken;
  
  @SerializedName("gift_amount")
  private Integer giftAmount;
}

/*
 * Gson model of the Weixin token reply, where only the access token, openid and unionid have
 * getters and the expiry, refresh token and scope are parsed but not exposed.
 */
package com.dorveria.handshake.auth.model;

import com.google.gson.annotations.SerializedName;

public class WeixinTokenResponse {

  @SerializedName("access_token")
  private String accessToken;

  @SerializedName("expires_in")
  private Integer expiresIn;

  @SerializedName("refresh_token")
  private String refreshToken;

  @SerializedName("openid")
  private String openid;

  @SerializedName("unionid")
  private String unionid;

  @SerializedName("scope")
  private String scope;

  public String getAccessToken() {
    return accessToken;
  }

  public String getOpenid() {
    return openid;
  }

  public String getUnionid() {
    return unionid;
  }

  /**
   * getOpenId and getUnionId return the same fields as getOpenid and getUnionid, so either
   * spelling reads the one stored value.
   */
  public String getOpenId() {
    return openid;
  }

  public String getUnionId() {
    return unionid;
  }
}

/*
 * Gson model for the username and password pair returned by HuanxinService.getHuanxin, read only
 * through its two getters.
 */
package com.dorveria.handshake.auth.model;

import com.google.gson.annotations.SerializedName;

/** Huanxin account data */
public class LoginCredentials {

  @SerializedName("password")
  private String password;

  @SerializedName("username")
  private String username;

  public String getPassword() {
    return password;
  }

  public String getUsername() {
    return username;
  }
}

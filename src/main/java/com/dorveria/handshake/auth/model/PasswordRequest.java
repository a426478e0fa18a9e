/*
 * Gson request body with just a username and a password.
 */
package com.dorveria.handshake.auth.model;

import com.google.gson.annotations.SerializedName;

public class PasswordRequest {
  @SerializedName("username")
  private String username;

  @SerializedName("password")
  private String password;
}

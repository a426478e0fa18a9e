/*
 * Gson request body carrying a single username.
 */
package com.dorveria.handshake.auth.model;

import com.google.gson.annotations.SerializedName;

public class UsernameRequest {
  @SerializedName("username")
  private String username;
}

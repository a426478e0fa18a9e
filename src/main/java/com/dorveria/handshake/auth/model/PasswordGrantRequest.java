/*
 * Gson body for a password grant: grant type, username, password, auth approach and originating
 * uid, each under its snake_case JSON key.
 */
package com.dorveria.handshake.auth.model;

import com.google.gson.annotations.SerializedName;

public class PasswordGrantRequest {

  @SerializedName("grant_type")
  private String grantType;

  @SerializedName("username")
  private String username;

  @SerializedName("password")
  private String password;

  @SerializedName("auth_approach")
  private String authApproach;

  @SerializedName("from_uid")
  private String fromUid;
}

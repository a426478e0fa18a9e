/*
 * Gson-mapped request body for an account call, carrying password, account type, code, origin uid
 * and username under snake_case JSON keys.
 */
package com.dorveria.handshake.auth.model;

import com.google.gson.annotations.SerializedName;

public class AccountRequest {

  @SerializedName("password")
  private String password;

  @SerializedName("account_type")
  private String accountType;

  @SerializedName("code")
  private String code;

  @SerializedName("from_uid")
  private String fromUid;

  @SerializedName("username")
  private String username;
}

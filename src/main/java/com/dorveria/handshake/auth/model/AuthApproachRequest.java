/*
 * Gson body holding a single auth_approach value for an authentication request.
 */
package com.dorveria.handshake.auth.model;

import com.google.gson.annotations.SerializedName;

public class AuthApproachRequest {

  @SerializedName("auth_approach")
  private String authApproach;
}

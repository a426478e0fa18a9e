/*
 * Gson model for a reply whose only field is a nullable ok flag.
 */
package com.dorveria.handshake.auth.model;

import com.google.gson.annotations.SerializedName;

public class OkResponse {

  @SerializedName("ok")
  private Boolean ok;
}

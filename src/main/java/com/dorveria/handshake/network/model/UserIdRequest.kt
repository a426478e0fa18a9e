/*
 * Request body with a single field serialized as "user_id". The field stays null until setUserId
 * is called.
 */
package com.dorveria.handshake.network.model

import com.google.gson.annotations.SerializedName

class UserIdRequest {

  @SerializedName("user_id") private var userId: String? = null

  fun setUserId(userId: String?) {
    this.userId = userId
  }
}

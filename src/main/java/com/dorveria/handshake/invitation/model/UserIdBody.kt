/*
 * Gson body carrying a single user_id field, null unless set.
 */
package com.dorveria.handshake.invitation.model

import com.google.gson.annotations.SerializedName

class UserIdBody {
    @SerializedName("user_id")
    var userId: String? = null
}

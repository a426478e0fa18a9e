/*
 * Gson-mapped event record of user ids, acting user ids, creation time and action name.
 * dateCreated starts at 0.
 */
package com.dorveria.handshake.moment.model

import com.google.gson.annotations.SerializedName

class MomentRecord {
    @SerializedName("user_list")
    var userList: List<String>? = null

    @SerializedName("action_user_list")
    var actionUserList: List<String>? = null

    @SerializedName("date_created")
    var dateCreated: Long = 0

    @SerializedName("action")
    var action: String? = null
}

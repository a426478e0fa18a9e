/*
 * Gson-mapped room record; the private setters leave assignment to Gson's reflection, and count
 * reads 0 when "count" is absent or null.
 */
package com.dorveria.handshake.feature.visitor

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.model3.SpecialGuest

class VisitorRoomInfo {

    @SerializedName("room_id") var roomId: String? = null
        private set

    @SerializedName("admin_id") var adminId: String? = null
        private set

    @SerializedName("guest") var guest: SpecialGuest? = null
        private set

    @SerializedName("count") private var rawCount: Int? = null

    val count: Int
        get() = rawCount ?: 0
}

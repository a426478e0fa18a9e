package com.dorveria.handshake.feature.visitor.model

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.model3.AdminInfo
import com.dorveria.handshake.model3.SpecialGuest

/**
 * 路人访客模型
 **/
class VisitorInfo(
        @SerializedName("admin_id")
        var adminId: String? = null,

        @SerializedName("admin_info")
        val adminInfo: AdminInfo? = null,

        @SerializedName("id")
        val roomId: String? = null,

        @SerializedName("name")
        val roomName: String? = null,

        @SerializedName("special_guests_info")
        val specialGuestsInfo: SpecialGuest? = null
)

package com.dorveria.handshake.busapi.model

import com.google.gson.annotations.SerializedName

/** One rider's avatar shown on the home bus entrance. */
class UserAvatar(
    @SerializedName("avatar") val avatar: String? = null
)

package com.dorveria.handshake.busapi.model

import com.google.gson.annotations.SerializedName

/** Home-page entrance to the flash bus: rider avatars, and the user's group once there is one. */
class HomeFlashBusEntrance(
    @SerializedName("user_avatars") val userAvatars: List<UserAvatar> = emptyList(),
    @SerializedName("group") val group: Any? = null
)

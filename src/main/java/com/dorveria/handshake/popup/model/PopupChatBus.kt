/*
 * Gson-mapped pair of a RideSession under key "bus" and an optional "rest_duration" value.
 */
package com.dorveria.handshake.popup.model

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.api.model.RideSession

data class PopupChatBus(

    @SerializedName("bus")
    val bus: RideSession,

    @SerializedName("rest_duration")
    var restDuration: Long?

)

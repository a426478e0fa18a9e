/*
 * Gson model pairing a bar entry with its unread count; both stay null when absent from the JSON.
 */
package com.dorveria.handshake.feature.maskedball.model.datahelper

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.feature.bar.utils.BarDetail

class HomepageBarEntryInfo(
    @SerializedName("entry")
    var entry: BarDetail? = null,

    @SerializedName("unread_count")
    var unreadCount: Int? = null
)

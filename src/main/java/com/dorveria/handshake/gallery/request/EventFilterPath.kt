/*
 * Gson-mapped pair of an event_filter number and a path.
 */
package com.dorveria.handshake.gallery.request

import com.google.gson.annotations.SerializedName

class EventFilterPath(
    @SerializedName("event_filter") val eventFilter: Int,
    @SerializedName("path") val path: String
)

/*
 * Gson-mapped wrapper around a single event_filter value.
 */
package com.dorveria.handshake.gallery.request

import com.google.gson.annotations.SerializedName

class EventFilterValue (@SerializedName("event_filter") val eventFilter: Int)

/*
 * Gson body with one event_filter value, serialized even though private.
 */
package com.dorveria.handshake.gallery.request

import com.google.gson.annotations.SerializedName

class EventFilterRequest(@SerializedName("event_filter") private val eventFilter: Int)

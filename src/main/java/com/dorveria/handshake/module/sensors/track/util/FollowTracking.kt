package com.dorveria.handshake.module.sensors.track.util

import com.dorveria.handshake.analytics.SensorsTracker

/**
 * Records that a follow list was viewed on the named page, with where it was opened from.
 */
fun trackFollow(pageName: String?, source: String) {
    SensorsTracker.trackPageClick(pageName, hashMapOf<String, Any>("follow_source" to source))
}

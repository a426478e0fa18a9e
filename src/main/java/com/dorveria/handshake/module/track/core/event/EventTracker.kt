package com.dorveria.handshake.module.track.core.event

import com.dorveria.third.sensorsanalytics.SensorsAnalytics

/**
 * Reports a custom analytics event with its properties, e.g. the intro card sent with a meet.
 */
object EventTracker {
    fun track(eventName: String, properties: Map<String, Any?>?) {
        SensorsAnalytics.getInstance().track(eventName, properties)
    }
}

package com.dorveria.handshake.app.sensors.track.util

import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * Records a click on this screen, with the screen's params and the given element properties.
 */
fun SensorsEventParams.trackClick(properties: Map<String, Any>) {
    SensorsTracker.trackClick(this, properties)
}

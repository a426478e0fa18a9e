/*
 * Reports a "search" analytics event with three properties that are always written; content and
 * way may be null, and is_null is passed through unchanged.
 */
package com.dorveria.handshake.analytics

import com.dorveria.third.sensorsanalytics.SensorsAnalytics

object SearchTracker {
    @JvmStatic
    fun trackSearch(content: String?, isNull: Boolean, way: String?) {
        val properties = hashMapOf<String, Any?>().apply {
            put("content", content)
            put("is_null", isNull)
            put("way", way)
        }
        SensorsAnalytics.getInstance().track2("search", properties)
    }
}

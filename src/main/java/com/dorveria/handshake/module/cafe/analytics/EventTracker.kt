package com.dorveria.handshake.module.cafe.analytics

import com.dorveria.third.sensorsanalytics.SensorsAnalytics

/**
 * Bar (cafe) events for analytics.
 */
object EventTracker {

    /** Records that today's topic was set; type says how it was entered (e.g. "手动"). */
    @JvmStatic
    fun trackTodayTopic(type: String?, topic: String?) {
        SensorsAnalytics.getInstance().track("todayTopic", hashMapOf("type" to type, "content" to topic))
    }
}

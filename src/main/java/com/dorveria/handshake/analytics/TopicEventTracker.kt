/*
 * Sends an analytics event under whatever name the caller gives, with topic_id and topic_name
 * always present as keys, even when null.
 */
package com.dorveria.handshake.analytics

import com.dorveria.third.sensorsanalytics.SensorsAnalytics

object TopicEventTracker {
    fun track(event: String, topicId: Int?, topicName: String?) {
        val properties = hashMapOf<String, Any?>().apply {
            put("topic_id", topicId)
            put("topic_name", topicName)
        }
        SensorsAnalytics.getInstance().track2(event, properties)
    }
}

/*
 * Sends the startKeep event to SensorsAnalytics with the room id, the goal text and the duration.
 */
package com.dorveria.handshake.feature.studyroom.view.fragment

import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import java.util.HashMap

object StudyRoomTracker {

    fun trackStartKeep(roomId: String?, description: String?, second: Int) {
        sendStartKeep(roomId, description, second)
    }

    // 神策打点
    private fun sendStartKeep(roomId: String?, description: String?, second: Int) {
        val sensorsAnalytics = SensorsAnalytics.getInstance()
        // A null room id or text still goes into the map under its key; duration is the value
        // createTask passed as second.
        val jsonObject = HashMap<String, Any?>()
        jsonObject["room_id"] = roomId
        jsonObject["content"] = description
        jsonObject["duration"] = second
        sensorsAnalytics.track2("startKeep", jsonObject)
    }
}

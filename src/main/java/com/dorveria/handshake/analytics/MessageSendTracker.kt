/*
 * Builds the property map for a "sendMessage" analytics event and sends it through
 * SensorsAnalytics track2. The first nine keys are always written, even when their value is null,
 * while the last four are written only when they apply.
 */
package com.dorveria.handshake.analytics

import com.dorveria.third.sensorsanalytics.SensorsAnalytics

object MessageSendTracker {
    fun trackSendMessage(
        topicId: String? = null,
        topicName: String? = null,
        startTime: String? = null,
        type: String = "文本",
        friendId: String? = null,
        pageName: String? = null,
        pageType: String? = null,
        roomId: String? = null,
        chatDuration: Int? = null,
        scene: String? = null,
        topicSort: String? = null,
        relationshipType: String? = null,
        topicCapacity: Int? = null,
    ) {
        val properties = hashMapOf<String, Any?>().apply {
            put("topic_id", topicId)
            put("topic_name", topicName)
            put("start_time", startTime)
            put("type", type)
            put("friend_id", friendId)
            put("page_name", pageName)
            put("page_type", pageType)
            put("room_id", roomId)
            // Chat duration arrives in seconds and goes out in whole minutes by integer division,
            // so 150 becomes 2, and null stays null.
            put("chat_duration", DurationUtils.toMinutes(chatDuration)) // 对话时长(分钟)
            // Scene is written only when it equals "guide", and then with the value
            // "quick_enroll"; any other scene, null included, leaves the key out.
            if (scene == "guide") put("scene", "quick_enroll")
            if (topicSort != null) put("topic_sort", topicSort)
            if (relationshipType != null) put("relationship_type", relationshipType)
            if (topicCapacity != null) put("topic_capacity", topicCapacity)
        }
        SensorsAnalytics.getInstance().track2("sendMessage", properties)
    }
}

/*
 * Fetches a topic's room header and, on the main thread, reports it as a "clipMoment" event. A
 * null or empty id makes no request, and fetch errors go to IgnoreThrowableAction.
 */
package com.dorveria.handshake.analytics

import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallApi
import com.dorveria.handshake.model4.RoomBundle
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

object TopicRequester {
    fun requestTopic(topicId: String?) {
        if (!topicId.isNullOrEmpty()) {
            MaskedBallApi.getApplicationHeader(topicId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ClipMomentSubscriber, IgnoreThrowableAction())
        }
    }

    /**
     * A single shared subscriber is enough because it keeps no state. Every key is written even
     * when null, so a null bundle yields a map of nulls.
     */
    object ClipMomentSubscriber : Action1<RoomBundle?> {
        override fun call(roomBundle: RoomBundle?) {
            val properties = hashMapOf<String, Any?>().apply {
                put("topic_id", roomBundle?.topic?.id)
                put("topic_name", roomBundle?.topic?.name)
                put("topic_sort", roomBundle?.topic?.crowdType)
                put("room_id", roomBundle?.room?.id)
                put("template_type", roomBundle?.topic?.templateType)
                // owner_id is the userId of the first member whose role is "admin"; with no such
                // member it is null.
                put("owner_id", roomBundle?.members?.firstOrNull { it?.role == "admin" }?.userId)
                put("start_time", roomBundle?.topic?.dateStarted)
                // Seconds become minutes through DurationUtils, so 125 becomes 2.
                put("chat_duration", DurationUtils.toMinutes(roomBundle?.topic?.duration)) // 对话时长(分钟)
            }
            SensorsAnalytics.getInstance().track2("clipMoment", properties)
        }
    }
}

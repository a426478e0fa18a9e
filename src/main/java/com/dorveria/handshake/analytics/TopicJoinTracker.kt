/*
 * Fetches a topic's room detail and, on the main thread, reports it as an "openVoiceChat" event;
 * trackTopicEvent can also be called directly for any event name. Each event goes first to
 * SensorsAnalytics, then, with two added keys, to AppEventTracker. Errors from the fetch go to
 * IgnoreThrowableAction, so a failed request reports nothing.
 */
package com.dorveria.handshake.analytics

import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.util2.CurrentUserUtils
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallApi
import com.dorveria.handshake.model4.ChatRoomDetail
import com.dorveria.handshake.tracking.AppEventTracker
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

object TopicJoinTracker {
    /**
     * 请求房间详情
     *
     * @param topicId 话题 id
     * @param type 类型
     */
    fun requestJoin(topicId: String?, type: String? = null) {
        // A null or empty topic id makes no request and sends no event.
        if (!topicId.isNullOrEmpty()) {
            MaskedBallApi.fetchApplicationDetail(topicId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(TopicJoinSubscriber(type), IgnoreThrowableAction())
        }
    }

    /**
     * The type given to requestJoin is carried into the event. A null detail makes every derived
     * value null, so only topic_id, topic_name and start_time are written, each as null.
     */
    class TopicJoinSubscriber constructor(val type: String?) : Action1<ChatRoomDetail?> {
        override fun call(detail: ChatRoomDetail?) {
            val topic = detail?.topic
            trackTopicEvent(
                "openVoiceChat",
                topic?.id,
                topic?.name,
                topic?.dateStarted,
                type,
                roomId = detail?.roomId,
                chatDuration = topic?.duration,
                topicSort = topic?.crowdType,
                scene = detail?.roomSource,
                friendId = detail?.friendId,
                inviterId = detail?.inviterId,
                inviteSource = detail?.inviteSource,
            )
        }
    }

    @JvmStatic
    fun trackTopicEvent(
        eventName: String,
        topicId: String?,
        topicName: String?,
        startTime: String?,
        type: String? = null,
        voiceDuration: Long? = null,
        roomId: String? = null,
        chatDuration: Int? = null,
        topicSort: String? = null,
        scene: String? = null,
        friendId: String? = null,
        inviterId: String? = null,
        inviteSource: String? = null,
    ) {
        // topic_id, topic_name and start_time are always written, even as null; every other key is
        // written only when its value is non-null.
        val properties = hashMapOf<String, Any?>().apply {
            put("topic_id", topicId)
            put("topic_name", topicName)
            put("start_time", startTime)
            if (type != null) put("type", type)
            if (voiceDuration != null) put("voice_duration", voiceDuration)
            if (roomId != null) put("room_id", roomId)
            // Seconds become minutes by integer division, so 3599 becomes 59 and the remainder is
            // dropped.
            if (chatDuration != null) put("chat_duration", chatDuration.div(60)) // 秒→分钟
            if (scene != null) put("scene", scene)
            if (topicSort != null) put("topic_sort", topicSort)
            if (friendId != null) put("friend_id", friendId)
            if (inviterId != null) put("inviter_id", inviterId)
            if (inviteSource != null) put("invite_source", inviteSource)
        }
        SensorsAnalytics.getInstance().track2(eventName, properties)

        // 复制属性，附加平台与用户 ID 后再上报一次
        val ga4Props = hashMapOf<String, Any?>().apply {
            // A separate map receives the copied keys, so adding platform and userID leaves the
            // SensorsAnalytics properties as they were.
            putAll(properties)
            put("platform", "App")
            put("userID", CurrentUserUtils.getCurrentUserKey())
        }
        AppEventTracker.logEvent(eventName, ga4Props)
    }
}

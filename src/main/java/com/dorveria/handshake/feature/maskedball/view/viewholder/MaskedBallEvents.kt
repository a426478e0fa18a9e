package com.dorveria.handshake.feature.maskedball.view.viewholder

import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.visitor.RoomParams
import com.dorveria.handshake.feature.visitor.TopicParams

// Posts the bus event that matches the kind of the given event
fun dispatch(hotRunning: MaskedBallEvent, pageId: Int, saFrom: Int) {
    // Each MaskedBallEvent subclass needs a branch here, otherwise it posts nothing.
    when (hotRunning) {
        is MaskedBallTopicEvent ->
            postTopicVisitor(hotRunning.topicId, pageId, saFrom)

        is MaskedBallRoomIdEvent ->
            postRoomVisitor(hotRunning.roomId, pageId, saFrom)

        is MaskedBallRoomEvent ->
            postRoomDetail(hotRunning, pageId)

        is MaskedBallTextEvent ->
            hotRunning.text?.let { postRoomVisitor(it, pageId, saFrom) }
    }
}

/**
 * saFrom is sent as a string, for example 3 becomes "3".
 */
private fun postTopicVisitor(topicId: String, pageId: Int, saFrom: Int) {
    RxBus.post(
        TopicParams(
            pageId = pageId,
            topicId = topicId,
            saFrom = saFrom.toString()
        )
    )
}

/**
 * Room details carry no saFrom; the room name goes in as saFromOrder instead.
 */
private fun postRoomDetail(event: MaskedBallRoomEvent, pageId: Int) {
    RxBus.post(
        RoomParams(
            pageId = pageId,
            roomId = event.roomId,
            saFromOrder = event.roomName
        )
    )
}

/**
 * Text events also land here, using their text as the room id; a text event without text posts
 * nothing.
 */
private fun postRoomVisitor(roomId: String, pageId: Int, saFrom: Int) {
    RxBus.post(
        com.dorveria.handshake.feature.visitor.RoomStateParams(
            pageId = pageId,
            roomId = roomId,
            saFrom = saFrom.toString()
        )
    )
}

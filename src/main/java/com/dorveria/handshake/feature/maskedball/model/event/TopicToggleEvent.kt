package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The topic topicId was booked (flag) or the booking cancelled.
 */
class TopicToggleEvent(val topicId: String?, val status: Boolean) {
    val flag: Boolean get() = status
}

package com.dorveria.handshake.biz.visitor.list.event

/**
 * Posted from a room row: isAppointed true asks for a reminder of topicId, false cancels it.
 */
class AppointmentEvent(val pageId: Int, val topicId: String, val isAppointed: Boolean)

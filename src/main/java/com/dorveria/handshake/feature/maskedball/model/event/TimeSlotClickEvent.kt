package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The time slot index of the group groupId was tapped in the list position; topicId is its topic.
 */
class TimeSlotClickEvent(val position: Int, val topicId: String?, val index: Int, val groupId: String?)

package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Rooms should be loaded again; topicId and applicationId name the room that changed, if any.
 */
class RoomRefreshEvent(val topicId: String? = null, val applicationId: String? = null)

package com.dorveria.handshake.feature.maskedball.model.event

/**
 * A room notice arrived.
 */
class RoomNoticeEvent

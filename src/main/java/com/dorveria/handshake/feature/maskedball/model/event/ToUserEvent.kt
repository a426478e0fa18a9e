package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The chat with toUserId changed to status, e.g. "ended".
 */
class ToUserEvent(val toUserId: String?, val status: String?)

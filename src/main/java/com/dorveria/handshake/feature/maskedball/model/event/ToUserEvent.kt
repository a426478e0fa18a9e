package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The chat chatId changed to status, e.g. "ended".
 */
class ToUserEvent(val chatId: String?, val status: String?)

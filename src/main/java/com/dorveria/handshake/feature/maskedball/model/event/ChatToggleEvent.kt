package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The chat chatId was switched on (isEnabled) or off.
 */
class ChatToggleEvent(val chatId: String?, val isEnabled: Boolean)

package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Asks the page eventFilter to remove the party emChatId.
 */
class MaskedBallRemovedEvent(val eventFilter: Int, val emChatId: String?)

package com.dorveria.handshake.feature.maskedball.model.event

/**
 * A party with chatId was added to my list.
 */
class MaskedBallAddedEvent(val chatId: String?)

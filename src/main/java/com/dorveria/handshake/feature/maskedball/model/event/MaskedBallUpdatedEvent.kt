package com.dorveria.handshake.feature.maskedball.model.event

/**
 * A party in my list changed.
 */
class MaskedBallUpdatedEvent

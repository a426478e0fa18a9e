package com.dorveria.handshake.feature.maskedball.model.event

/**
 * My parties changed and should be loaded again.
 */
class MaskedBallEvent

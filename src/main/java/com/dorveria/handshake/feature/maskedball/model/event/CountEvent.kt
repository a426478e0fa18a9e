package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Asks the page hashId to start the sign-up.
 */
class CountEvent(val hashId: Int)

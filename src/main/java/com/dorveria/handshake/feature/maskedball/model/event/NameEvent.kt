package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Asks the apply helper to sign up for name instead.
 */
class NameEvent(val name: String?)

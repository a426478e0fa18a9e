package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Sent by a dialog opened from the page value when it closes.
 */
class IntegerValueEvent(val value: Int)

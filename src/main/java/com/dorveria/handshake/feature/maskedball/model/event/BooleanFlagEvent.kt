package com.dorveria.handshake.feature.maskedball.model.event

/**
 * A new notice may have arrived; flag tells whether it was read already.
 */
class BooleanFlagEvent(val flag: Boolean)

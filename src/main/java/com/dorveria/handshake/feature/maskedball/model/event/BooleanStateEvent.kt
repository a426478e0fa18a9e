package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Carries an on/off state on the bus, e.g. whether the "new good moment" red dot shows.
 */
class BooleanStateEvent(val isEnabled: Boolean)

package com.dorveria.handshake.feature.maskedball.model.event

/**
 * A home entry with the kind value was tapped.
 */
class ValueHolderEvent(val value: String?)

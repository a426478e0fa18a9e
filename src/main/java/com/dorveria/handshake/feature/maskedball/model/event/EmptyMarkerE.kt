package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Posted when the first-day captain guide closes; only the type carries meaning.
 */
class EmptyMarkerE

package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The guide banner was seen.
 */
class EmptyMarkerB

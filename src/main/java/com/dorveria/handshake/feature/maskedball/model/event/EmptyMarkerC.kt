package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The friend list was emptied.
 */
class EmptyMarkerC

package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Chat records were cleared.
 */
class EmptyMarkerD

package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Posted each second while a voice conference runs, after its duration text was updated.
 */
class CallDurationUpdateEvent

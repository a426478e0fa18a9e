package com.dorveria.handshake.feature.maskedball.model.event

/**
 * A parlor booking changed; lists showing parlors refresh.
 */
class OptionalPairEvent

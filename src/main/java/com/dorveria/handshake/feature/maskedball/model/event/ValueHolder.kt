package com.dorveria.handshake.feature.maskedball.model.event

/**
 * value may be null, so readers must handle the null case.
 */
class ValueHolder(
    val value: String?,
    // Accepted but not stored.
    extra: String?
)

/*
 * Wraps a single id string that may be null.
 */
package com.dorveria.handshake.feature.maskedball.model.event

class IdHolder(
    val id: String?
)

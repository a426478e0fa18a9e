/*
 * Wraps a single read-only integer count that is set at construction.
 */
package com.dorveria.handshake.feature.maskedball.model.event

class CountHolder(
    val count: Int
)

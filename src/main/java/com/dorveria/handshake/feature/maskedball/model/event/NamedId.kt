/*
 * Pairs a read-only integer id with a required, non-null name.
 */
package com.dorveria.handshake.feature.maskedball.model.event

class NamedId(
    val id: Int,
    val name: String
)

/*
 * Immutable pair of a nullable number and a nullable label.
 */
package com.dorveria.handshake.room

class IdLabelPair(
    val number: Int?,
    val label: String?
)

/*
 * Holds a code, a mutable label and a nullable verified flag.
 */
package com.dorveria.handshake.board.model

@SuppressWarnings("unused")
class PlaceInfo(
        val code: String?,
        var label: String?,
        val verified: Boolean?)

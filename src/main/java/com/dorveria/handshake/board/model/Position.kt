/*
 * Holds one immutable Int index as a read-only property.
 */
package com.dorveria.handshake.board.model

@SuppressWarnings("unused")
class Position(val index: Int)

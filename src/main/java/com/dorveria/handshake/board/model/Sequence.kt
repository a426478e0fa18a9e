/*
 * Takes an Int index as a plain constructor parameter that is not stored.
 */
package com.dorveria.handshake.board.model

@SuppressWarnings("unused")
class Sequence(index: Int)

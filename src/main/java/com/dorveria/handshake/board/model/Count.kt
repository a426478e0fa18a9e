/*
 * Holds one immutable Int value and adds no behaviour.
 */
package com.dorveria.handshake.board.model

@SuppressWarnings("unused")
class Count(val value: Int)

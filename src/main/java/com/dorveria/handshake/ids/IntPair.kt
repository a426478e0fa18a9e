/*
 * Immutable pair of ints; GuideFragment matches first against its hashId.
 */
package com.dorveria.handshake.ids

class IntPair(val first: Int, val second: Int)

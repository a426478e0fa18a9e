/*
 * Pairs a pageId with a muted flag read only through isMuted.
 */
package com.dorveria.handshake.feature.blinddate.model.helper

class SeatState(val pageId: Int, private val muted: Boolean) {
    fun isMuted() = muted
}

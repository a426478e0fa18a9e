/*
 * Opens BlindDateFragment2 for the room only when the permission result is true; roomId must be
 * non-null in that case.
 */
package com.dorveria.handshake.feature.debug.view.fragment

import com.dorveria.handshake.board.view.BlindDateFragment2

import rx.functions.Action1

internal class JoinRoomAction(private val roomId: String?) : Action1<Boolean> {
    override fun call(isJoin: Boolean) {
        if (isJoin) {
            BlindDateFragment2.newInstance(roomId!!).postShowEvent()
        }
    }
}

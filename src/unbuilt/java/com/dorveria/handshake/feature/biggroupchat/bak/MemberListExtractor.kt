/*
 * Unwraps the item list from a board response, giving null for a null response so the board branch
 * of the load still emits.
 */
package com.dorveria.handshake.feature.biggroupchat.bak

import com.dorveria.handshake.mentorboardv1.model.BoardItem2 as BoardItem
import com.dorveria.handshake.mentorboard.model.BoardResponse
import rx.functions.Func1

internal object MemberListExtractor : Func1<BoardResponse?, List<BoardItem>?> {
    override fun call(response: BoardResponse?): List<BoardItem>? {
        return response?.getItems()
    }
}

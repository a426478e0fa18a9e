/*
 * Turns a nullable BoardResponse into its list of board items, as an RxJava Func1 for use in a map
 * step.
 */
package com.dorveria.handshake.feature.popup.view.fragment

import com.dorveria.handshake.mentorboardv1.model.BoardItem2 as BoardItem
import com.dorveria.handshake.mentorboard.model.BoardResponse
import rx.functions.Func1

internal object MemberListMapper : Func1<BoardResponse?, List<BoardItem>?> {
    override fun call(t: BoardResponse?): List<BoardItem>? {
        // A null response gives null rather than an empty list.
        return t?.items()
    }
}

/*
 * Takes the captain list from a board; a null board or a null list both give null.
 */
package com.dorveria.handshake.feature.biggroupchat.view.fragment

import com.dorveria.handshake.boards.model.CaptainBoard
import com.dorveria.handshake.boards.model.CaptainItem
import rx.functions.Func1

internal object MemberListMapper : Func1<CaptainBoard?, List<CaptainItem>?> {
    override fun call(board: CaptainBoard?): List<CaptainItem>? {
        return board?.captains
    }
}

/*
 * Unwraps a captain board into its captain list for use as an RxJava map step; a null board gives
 * null.
 */
package com.dorveria.handshake.feature.popup.view.fragment

import com.dorveria.handshake.boards.model.CaptainBoard
import com.dorveria.handshake.boards.model.CaptainItem
import rx.functions.Func1

internal object BoardListMapper : Func1<CaptainBoard?, List<CaptainItem>?> {
    override fun call(board: CaptainBoard?): List<CaptainItem>? {
        return board?.getCaptains()
    }
}

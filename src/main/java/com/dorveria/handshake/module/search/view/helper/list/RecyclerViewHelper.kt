package com.dorveria.handshake.module.search.view.helper.list

import androidx.recyclerview.widget.RecyclerView

object RecyclerViewHelper {

    /** Jumps a list back to its first row; a missing list is left alone. */
    @JvmStatic
    fun scrollToTop(recyclerView: RecyclerView?) {
        recyclerView?.scrollToPosition(0)
    }
}

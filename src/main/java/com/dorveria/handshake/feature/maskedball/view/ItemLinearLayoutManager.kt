package com.dorveria.handshake.feature.maskedball.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A [LinearLayoutManager] that reports each completed layout, so callers (e.g. [ItemHeightMonitor]) can
 * measure item heights as soon as the RecyclerView lays out.
 */
class ItemLinearLayoutManager(
    context: Context,
    private val listener: LayoutCompletedListener?,
) : LinearLayoutManager(context) {

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        // super runs first so the children are laid out when the listener reads their positions
        // and heights.
        super.onLayoutCompleted(state)
        // With a null listener this behaves as a plain LinearLayoutManager.
        listener?.onLaidOut(this, state)
    }

    /** Invoked after each layout pass completes. */
    fun interface LayoutCompletedListener {
        fun onLaidOut(manager: LinearLayoutManager, state: RecyclerView.State?)
    }
}

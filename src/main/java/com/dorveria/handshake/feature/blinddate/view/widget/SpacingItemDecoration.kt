/*
 * Keeps DividerItemDecoration's offset after each item except the last one, and gives a list of
 * one item no offset at all. For 4 items, positions 0 to 2 get the divider offset and position 3
 * gets zero. Drawing is inherited unchanged.
 */
package com.dorveria.handshake.feature.blinddate.view.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(context: Context, orientation: Int) : DividerItemDecoration(context, orientation) {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemPosition = parent.getChildLayoutPosition(view)
        val itemCount = state.getItemCount()
        val lastItemPosition = itemCount - 1
        if ((itemCount <= 1) || (lastItemPosition == itemPosition)) {
            outRect.set(0, 0, 0, 0)
        } else {
            super.getItemOffsets(outRect, view, parent, state)
        }
    }
}

package com.dorveria.handshake.feature.outlook.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts spacing below every item and offset above the first row (the first item in a plain list,
 * the first span group in a grid), e.g. to keep the list clear of a header laid over it.
 */
class OutlookItemDecoration(private val spacing: Int, var offset: Int) : RecyclerView.ItemDecoration() {

    fun setTopSpace(space: Int) {
        offset = space
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val manager = parent.layoutManager
        val firstRow = if (manager is GridLayoutManager) {
            manager.spanSizeLookup.getSpanGroupIndex(position, manager.spanCount) == 0
        } else {
            position == 0
        }
        outRect.top = if (firstRow) offset else 0
        outRect.bottom = spacing
    }
}

/*
 * Draws list dividers from a drawable resource. When skipLastItem is set, only positions before
 * the final one get offsets and the rest are zeroed.
 */
package com.dorveria.handshake.feature.chat.decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

class SkipLastItemDecoration(
    context: Context,
    orientation: Int,
    @DrawableRes res: Int,
    private val skipLastItem: Boolean = false
) : DividerItemDecoration(context, orientation) {

    init {
        // If the resource resolves to null, the base class keeps its default divider.
        ContextCompat.getDrawable(context, res)?.let {
            setDrawable(it)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (skipLastItem) {
            val pos = parent.getChildAdapterPosition(view)

            // No divider space for the last item or for views without an adapter position
            val itemCount = parent.layoutManager?.itemCount ?: 0
            // With 5 items this is 4, so positions 0 to 3 get offsets and position 4 gets none.
            val itemCountWithoutLast = itemCount - 1
            if (pos >= 0 && pos < itemCountWithoutLast) {
                super.getItemOffsets(outRect, view, parent, state)
            } else
                outRect.set(0, 0, 0, 0)
        } else
            super.getItemOffsets(outRect, view, parent, state)
    }
}

/*
 * Sets horizontal insets for ListenChannelBlindDateRoomViewHolder items by the parity of their
 * rank, so facing grid columns get mirrored spacing. Every other holder, and a null rank, keeps
 * the zero offsets from the superclass call.
 */
package com.dorveria.handshake.feature.visitor.listing

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.feature.visitor.view.viewholder.ListenChannelBlindDateRoomViewHolder

class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
    private val largeSpacing = DisplayUtils.dpToPx(17f)
    private val smallSpacing = DisplayUtils.dpToPx(9f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val viewHolder = parent.getChildViewHolder(view)
        if (viewHolder is ListenChannelBlindDateRoomViewHolder) {
            val rank = viewHolder.rank
            // Even and odd items sit in different grid columns and get mirrored spacing
            val modulus = rank?.rem(2)
            // Rank 4 gives remainder 0, so left is 17dp and right 9dp; rank 3 gives 1 and the
            // reverse. A negative rank gives -1 and matches neither branch.
            if (modulus == 0) {
                outRect.left = largeSpacing
                outRect.right = smallSpacing
            } else if (modulus == 1) {
                outRect.left = smallSpacing
                outRect.right = largeSpacing
            }
        }
    }
}

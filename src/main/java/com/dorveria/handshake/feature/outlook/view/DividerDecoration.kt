/*
 * Draws one divider of fixed height and color beneath the final adapter item of a RecyclerView.
 * getItemOffsets reserves dividerHeight pixels under that item, and onDraw paints a rectangle into
 * exactly that reserved strip, so both methods must agree on which item is last. The rects and
 * paint are allocated once and reused on every draw pass.
 */
package com.dorveria.handshake.feature.outlook.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.common.DebugLog
import kotlin.math.roundToInt

class DividerDecoration(private val dividerHeight: Int, @ColorInt color: Int) : RecyclerView.ItemDecoration() {

    private val dividerBounds: Rect = Rect()

    private val childBounds: Rect = Rect()

    private val dividerPaint: Paint = Paint()


    init {
        dividerPaint.color = color
    }

    /**
     * Returns itemCount - 1, or -1 when no adapter is set; with 5 items this gives 4.
     */
    private fun getLastItemPosition(recyclerView: RecyclerView): Int {
        val adapter = recyclerView.adapter;
        val adapterCount = adapter?.itemCount ?: 0
        return adapterCount - 1;
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

        super.getItemOffsets(outRect, view, parent, state)
        val lp: RecyclerView.ViewHolder = parent.getChildViewHolder(view)

        // Only the last item gets bottom space; every other item keeps the zero offsets set by the
        // base call.
        if (lp.adapterPosition == getLastItemPosition(parent)) {
            //设置高度
            outRect.bottom = dividerHeight
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        if (parent.childCount <= 0)
            return

        val firstChild = parent.getChildAt(parent.childCount - 1)

        val holder = parent.getChildViewHolder(firstChild)
        // Only the last attached child is checked, so the divider is drawn only when that child
        // is the last adapter item.
        if (holder.adapterPosition != getLastItemPosition(parent)) {
            //只绘制最后一个child 的分割线
            return
        }

        DebugLog.debug(DividerDecoration::class.java.simpleName, "start:${System.currentTimeMillis()}")
        // Saved so that the optional padding clip below is undone by restore() and does not leak
        // into later drawing on this canvas.
        canvas.save();
        val left: Int
        val right: Int
        //处理clipPadding
        if (parent.clipToPadding) {
            // With clipToPadding, the divider spans only the padded width and is clipped so it
            // never paints over the top or bottom padding.
            left = parent.paddingLeft
            right = parent.width - parent.paddingRight
            canvas.clipRect(left, parent.paddingTop, right, parent.height - parent.paddingBottom)
        } else {
            left = 0
            right = parent.width
        }

        dividerBounds.left = left
        dividerBounds.right = right

        //获取firstChild含Margin的边界，并加上Translation值
        parent.getDecoratedBoundsWithMargins(firstChild, childBounds)
        // The decorated bounds include the reserved bottom offset, so the divider fills that
        // strip; bottom 500, translationY 2.6 and height 4 give a rect from 499 to 503.
        dividerBounds.bottom = childBounds.bottom + firstChild.translationY.roundToInt()
        dividerBounds.top = dividerBounds.bottom - dividerHeight
        canvas.drawRect(dividerBounds, dividerPaint)
        canvas.restore()
        DebugLog.debug(DividerDecoration::class.java.simpleName, "end:${System.currentTimeMillis()}")
    }
}

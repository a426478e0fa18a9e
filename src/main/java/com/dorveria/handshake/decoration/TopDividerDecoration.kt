/*
 * Draws one colored bar, dividerHeight tall, above the first adapter item of a RecyclerView.
 * getItemOffsets reserves that space only for adapter position 0. onDraw paints into it only while
 * that item is the first attached child, so the bar scrolls away with it. The Rects and the Paint
 * are fields reused on every draw.
 */
package com.dorveria.handshake.decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.common.DebugLog
import kotlin.math.roundToInt

/**
 * 顶部划线 Decoration
 */
class TopDividerDecoration(private val dividerHeight: Int, @ColorInt color: Int) :
    RecyclerView.ItemDecoration() {

    /**
     * These Rects are reused on every frame so onDraw allocates nothing.
     */
    private val clipBounds = Rect()

    private val childBounds = Rect()

    private val paint = Paint()

    init {
        paint.color = color
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val viewHolder = parent.getChildViewHolder(view)
        // Only position 0 gets the top inset; a holder with no position (-1) gets none.
        if (viewHolder.adapterPosition == 0) {
            outRect.top = dividerHeight
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        // With no attached child there is nothing to anchor the bar to.
        if (parent.childCount <= 0) {
            return
        }
        val childView = parent.getChildAt(0)
        val viewHolder = parent.getChildViewHolder(childView)
        // Once the first item scrolls out, child 0 has a later position and nothing is drawn.
        if (viewHolder.adapterPosition == 0) {
            DebugLog.debug(TopDividerDecoration::class.java.simpleName, "start:${System.currentTimeMillis()}")

            // save and restore undo the padding clip so drawing after this decoration is not
            // clipped by it.
            canvas.save()
            // With clipToPadding the bar spans only the padded width and is clipped to the padded
            // area; otherwise it spans the full width.
            val left: Int
            val right: Int
            //noinspection AndroidLintNewApi, NewApi
            if (parent.clipToPadding) {
                left = parent.paddingLeft
                right = parent.width - parent.paddingRight
                canvas.clipRect(
                    left, parent.paddingTop, right,
                    parent.height - parent.paddingBottom
                )
            } else {
                left = 0
                right = parent.width
            }

            clipBounds.left = left
            clipBounds.right = right
            // 获取 View 的 LayoutParams 中定义间距之后的 Rect
            parent.getDecoratedBoundsWithMargins(childView, childBounds)
            // The decorated bounds include the reserved top inset, so their top is where the bar
            // starts, and translationY keeps it on the item while it animates: top 0 and
            // translationY 2.4 give a bar from 2 to 2 + dividerHeight.
            clipBounds.top = childBounds.top + childView.translationY.roundToInt()
            clipBounds.bottom = clipBounds.top + dividerHeight

            canvas.drawRect(clipBounds, paint)
            canvas.restore()

            DebugLog.debug(
                TopDividerDecoration::class.java.simpleName,
                "end:${System.currentTimeMillis()}"
            )
        }
    }

}

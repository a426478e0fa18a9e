/*
 * Separates the topic section of search results. getItemOffsets adds a top gap of spacing pixels
 * to the row where SearchResultAdapter2 reports topics begin. onDraw paints a band spacing pixels
 * tall, in the given color, at the top of the first child. It does this only while adapter item 0
 * is that first child. drawBounds and childBounds are reused across draws instead of being
 * allocated each frame.
 */
package com.dorveria.handshake.search.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.search.adapter2.SearchResultAdapter2
import kotlin.math.roundToInt

class DividerDecoration(private val spacing: Int, color: Int) : RecyclerView.ItemDecoration() {
  private val drawBounds = Rect()
  private val childBounds = Rect()
  private val paint: Paint = Paint().apply { this.color = color }

  override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
    super.getItemOffsets(outRect, view, parent, state)
    val adapter = parent.adapter
    // This is null when the adapter is not a SearchResultAdapter2, and then no offset is added; -1
    // means there is no topic section.
    val topicStartIndex = (adapter as? SearchResultAdapter2)?.getTopicStartIndex()
    if (topicStartIndex != null && topicStartIndex == -1) {
      return
    }
    val childPosition = parent.getChildAdapterPosition(view)
    // For example, with topicStartIndex 3, only the view at adapter position 3 gets outRect.top =
    // spacing.
    if (topicStartIndex != null && topicStartIndex == childPosition) {
      outRect.top = spacing
    }
  }

  override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
    super.onDraw(canvas, parent, state)
    if (parent.childCount <= 0) {
      return
    }

    val child = parent.getChildAt(0)
    val viewHolder = parent.getChildViewHolder(child)
    // Only drawn while the first adapter item is the first visible child
    if (viewHolder.adapterPosition != 0) {
      return
    }
    DebugLog.debug(DividerDecoration::class.java.simpleName, ("start:" + System.currentTimeMillis()))

    // Save and restore keep the padding clip from leaking into later drawing on the same canvas.
    canvas.save()

    var left = 0
    val right: Int
    // With clipToPadding, the band stays inside the padding; otherwise it spans the full width
    // from x = 0.
    if (parent.clipToPadding) {
      left = parent.paddingLeft
      right = parent.width - parent.paddingRight
      canvas.clipRect(left, parent.paddingTop, right,
          parent.height - parent.paddingBottom)
    } else {
      right = parent.width
    }

    drawBounds.left = left
    drawBounds.right = right
    parent.getDecoratedBoundsWithMargins(child, childBounds)
    // childBounds includes decoration offsets and margins, and adding translationY makes the band
    // move with the child during item animations.
    drawBounds.top = childBounds.top + child.translationY.roundToInt()
    drawBounds.bottom = drawBounds.top + spacing
    canvas.drawRect(drawBounds, paint)
    canvas.restore()
    DebugLog.debug(DividerDecoration::class.java.simpleName, ("end:" + System.currentTimeMillis()))
  }
}

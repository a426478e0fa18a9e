/*
 * Scroll helpers for a RecyclerView that post the scroll after an optional delay, so it runs later
 * on the view's message queue. They do nothing unless the layout manager is a LinearLayoutManager.
 * scrollToPreviousPositionForRecyclerView computes a target position and passes it to
 * scrollToPositionForRecyclerView.
 */
package com.dorveria.handshake.studyroom.recyclerview

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.scrollToLastPositionForRecyclerView(
    delay: Long = 0L
) {
    val chatContainer = this
    chatContainer.postDelayed(object : Runnable {
        override fun run() {
            val layoutManager: LinearLayoutManager = chatContainer.getLayoutManager() as? LinearLayoutManager?: return
            if (layoutManager.itemCount  > 0) {
                layoutManager.scrollToPosition(layoutManager.itemCount - 1)
            }
        }
    }, delay)
}

fun RecyclerView.scrollToPositionForRecyclerView(
    position: Int,
    delay: Long = 0L
) {
    val chatContainer = this
    chatContainer.postDelayed(object : Runnable {
        override fun run() {
            val layoutManager: LinearLayoutManager = chatContainer.getLayoutManager() as? LinearLayoutManager?: return
            // Positions at or past the item count when the runnable runs are ignored.
            if (position < layoutManager.itemCount ) {
                layoutManager.scrollToPosition(position)
            }
        }
    }, delay)
}

fun RecyclerView.scrollToPreviousPositionForRecyclerView(pos: Int, oldPos: Int, itemViewCount: Int) {
    // itemViewCount is added as an offset. With pos=3 and count=2: oldPos=3 gives 4, oldPos=5
    // gives 7 and oldPos=-1 gives 4. pos=-1 gives 1.
    val startPosition = when {
        pos >= 0 -> if (pos == oldPos) {
            pos - 1 + itemViewCount
        } else {
            if (oldPos >= 0) {
                oldPos + itemViewCount
            } else {
                pos - 1 + itemViewCount
            }
        }
        else -> itemViewCount - 1
    }

    scrollToPositionForRecyclerView(startPosition)
}

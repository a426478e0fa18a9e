/*
 * Adds centring to LinearLayoutManager so that a target item ends up in the middle of the list.
 * Instant jumps use an offset measured from the item's laid-out view. Smooth scrolls use a
 * scroller whose distance lines up the item's centre with the list's centre.
 */
package com.dorveria.handshake.feature.profilecollector.view.customview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class CenterLayoutManager(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int
) :
        LinearLayoutManager(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Example: the list is 600 tall and the child is 100 tall, so the offset is (600 - 100) / 2 =
     * 250 and the child spans 250..350, centred.
     */
    private fun computeCenterOffset(position: Int): Int {
        val child = findViewByPosition(position)
        // Returns 0 when the item at that adapter position is not laid out.
        return child?.let {
            (height - it.height) / 2
        } ?: 0
    }

    override fun scrollToPosition(position: Int) {
        // If the target is not on screen the offset is 0, so the item lands at the start edge
        // instead of in the middle.
        super.scrollToPositionWithOffset(position, computeCenterOffset(position))
    }

    override fun smoothScrollToPosition(recycler: RecyclerView?, state: RecyclerView.State?, position: Int) {
        // recycler must not be null; the !! throws a NullPointerException otherwise.
        CenterSmoothScroller(recycler!!.context).apply {
            targetPosition = position
            startSmoothScroll(this)
        }
    }

    // 滚动结束时让 item 的中心与列表的中心对齐
    private class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        override fun calculateDtToFit(
                viewStart: Int,
                viewEnd: Int,
                boxStart: Int,
                boxEnd: Int,
                snapPreference: Int
        ): Int {

            // snapPreference is ignored. Example: the view spans 100..200 and the box spans
            // 0..600, so the centres are 150 and 300 and the method returns 150, which moves the
            // item down by 150 until it is centred.
            val centerItem = viewStart + (viewEnd - viewStart) / 2
            val centerList = boxStart + (boxEnd - boxStart) / 2
            return centerList - centerItem
        }
    }

}

package com.dorveria.handshake.feature.meet.view.customview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class CenterLayoutManager : LinearLayoutManager {

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    private fun calculateCenterOffset(itemPosition: Int): Int {
        val child = findViewByPosition(itemPosition)
        if (child != null) {
            // Half of the difference between getHeight() and the child's height. If no child comes
            // back for the position, the offset is 0.
            return (getHeight() - child.getHeight()) / 2
        }
        return 0
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
        // A null RecyclerView throws here.
        val contextREF = recyclerView!!.getContext()
        val linearSmoothScroller = CenterLayoutManager.CenterSmoothScroller(contextREF)
        linearSmoothScroller.setTargetPosition(position)
        startSmoothScroll(linearSmoothScroller)
    }

    override fun scrollToPosition(itemPosition: Int) {
        super.scrollToPositionWithOffset(itemPosition, calculateCenterOffset(itemPosition))
    }

    private class CenterSmoothScroller constructor(context: Context) : LinearSmoothScroller(context) {

        // Aligns the center of the target view with the center of the box.
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
            // For example, box 0..1000 and view 100..300 give 500 - 200 = 300, so the view's
            // center lands on 500.
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
        }
    }
}

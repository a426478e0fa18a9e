/*
 * Lets one child float over the frame so the user can drag it, then slides it to the nearest side
 * edge when released. After inflation, three children found by id become candidates. On each
 * layout the first visible candidate becomes the dragged view and is placed at the stored offsets
 * dragLeft and dragTop. The ViewDragHelper callback rewrites those offsets while a finger moves.
 * onViewReleased starts a settle animation, and computeScroll advances it frame by frame. Touches
 * are intercepted only while the dragged view is visible.
 */
package com.dorveria.handshake.common.view.customview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.DisplayUtils

class DragFrameLayout : FrameLayout {
    companion object {
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // member variable
    private var dragLeft = 0
    /**
     * The starting top is 37% of the screen height; for example, a 2000px screen gives 740.
     */
    private var dragTop = (DisplayUtils.getScreenHeight() * 0.37).toInt()
    private var draggedView: View? = null
    private var candidateViews: List<View?>? = null
    private var dragHelper: ViewDragHelper? = ViewDragHelper.create(this, DragCallback())
    private var edgeMargin = 0


    override fun computeScroll() {
        super.computeScroll()
        // continueSettling returns true while the settle animation still has distance to cover, so
        // another frame is requested until the view reaches its target.
        if (dragHelper?.continueSettling(true) == true) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        candidateViews = listOf<View?>(
                findViewById(R.id.segment_header),
                findViewById(R.id.segment_content),
                findViewById(R.id.tv_change_segment)
        )
    }

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        return event != null && draggedView?.visibility == View.VISIBLE && dragHelper?.shouldInterceptTouchEvent(event) == true
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        val lastDraggedView = draggedView
        draggedView = findFirstVisibleChild()
        // Offsets are recomputed only when a different child becomes the dragged view, so an
        // ordinary relayout keeps the position the user dragged to.
        if (draggedView != lastDraggedView) {
            updateOffsets(draggedView)
        }
        draggedView?.apply {
            // This replaces FrameLayout's gravity-based position with the stored offsets; without
            // it the view would jump back on every layout pass.
            layout(dragLeft, dragTop,
                    dragLeft + measuredWidth, dragTop + measuredHeight
            )
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.apply {
            dragHelper?.processTouchEvent(event)
            if (event.action == MotionEvent.ACTION_UP) {
                performClick()
            }
        }
        // The method always returns true so the helper keeps receiving the MOVE and UP events of a
        // gesture it has started.
        return true
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    private fun updateOffsets(view: View?) {
        updateEdgeMargin(view)
        updateDragLeft(view)
    }

    private fun findFirstVisibleChild(): View? {
        return candidateViews?.firstOrNull {
            it?.visibility == View.VISIBLE
        }
    }

    private fun updateDragLeft(view: View?) {
        dragLeft = view?.run {
            // This puts the view against the right edge minus the margin; for example, a width of
            // 1080, a view of 200 and a margin of 15 give 865.
            this@DragFrameLayout.width - view.width - edgeMargin
        } ?: 0
    }

    private fun updateEdgeMargin(view: View?) {
        // The tv_change_segment view sits flush with the edge, while the other candidates keep a
        // 5dp margin.
        edgeMargin = if (view?.id == R.id.tv_change_segment) {
            0
        } else {
            DisplayUtils.dpToPx(5f)
        }
    }


    inner class DragCallback : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return child == draggedView
        }

        override fun getViewHorizontalDragRange(child: View): Int {
            // Any positive value marks the axis as draggable for the helper's touch-slop check;
            // the real limits come from the clamp methods and onViewReleased.
            return 1
        }

        override fun getViewVerticalDragRange(child: View): Int {
            return 1
        }

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            return if (child == draggedView) {
                // The tv_change_segment view is pinned horizontally and can only move up and down.
                if (child.id == R.id.tv_change_segment) {
                    dragLeft
                } else {
                    dragLeft = left
                    dragLeft
                }
            } else 0
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            return if (child == draggedView) {
                // The raw top is stored with no limits during the drag; it is clamped only on
                // release.
                dragTop = top
                dragTop
            } else 0
        }

        override fun getOrderedChildIndex(index: Int): Int {
            return if (childCount < 1) {
                0
            } else {
                (childCount - 1 downTo 0).firstOrNull {
                    getChildAt(it)?.run {
                        visibility == View.VISIBLE
                    } == true
                } ?: index
            }
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            super.onViewReleased(releasedChild, xvel, yvel)
            if (releasedChild == draggedView) {

                val leftEdge = paddingLeft + edgeMargin
                val rightEdge = width - releasedChild.width - (paddingRight + edgeMargin)
                // The view snaps to whichever side holds its centre, except tv_change_segment,
                // which always goes right. For example, with a width of 1080, a child of 200 and
                // dragLeft 500, the centre is 600, which is more than 540, so it snaps right.
                dragLeft = if (releasedChild.id == R.id.tv_change_segment || (dragLeft + releasedChild.width / 2) > width / 2) rightEdge else leftEdge

                val topEdge = paddingTop + edgeMargin
                val bottomEdge = height - releasedChild.height - (paddingBottom + edgeMargin)

                // This clamps the top into the range from topEdge to bottomEdge so the view stays
                // inside the padding and margin.
                when {
                    dragTop < topEdge -> dragTop = topEdge
                    dragTop > bottomEdge -> dragTop = bottomEdge
                }

                if (dragHelper?.settleCapturedViewAt(dragLeft, dragTop) == true) {
                    ViewCompat.postInvalidateOnAnimation(this@DragFrameLayout)
                }
            }
        }
    }
}

/*
 * Lets a WebView and a sideways-scrolling ancestor share horizontal drags. On a touch down the
 * view finds the nearest ancestor that can scroll horizontally, caches it, and asks it not to
 * intercept touches, so the page receives the drag. When the page's horizontal scroll hits an edge
 * and is clamped, the same ancestor is allowed to intercept again and can take over the gesture.
 */
package com.dorveria.handshake.feature.browser.view.customview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

class HorizontalScrollWebView : WebView {

    /**
     * 可横向滚动的最近的父容器
     */
    private var scrollParent: ViewGroup? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        privateBrowsing: Boolean
    ) : super(context, attrs, defStyleAttr, privateBrowsing)


    /**
     * clampedX is true when the requested horizontal scroll went past the page's edge, which is
     * the point to hand the gesture back to the parent.
     */
    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        if (clampedX) {
            if (scrollParent == null) {
                scrollParent = findScrollableParent(this)
            }
            scrollParent?.requestDisallowInterceptTouchEvent(false)
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            if (scrollParent == null) {
                scrollParent = findScrollableParent(this)
            }
            scrollParent?.requestDisallowInterceptTouchEvent(true)
        }
        return super.onTouchEvent(event)
    }

    /**
     * 查找可横向滚动的最近的父容器
     */
    private fun findScrollableParent(view: View, depth: Int = 10): ViewGroup? {
        // Walks up at most depth levels, ten by default, and returns null at a non-ViewGroup
        // parent or when the limit runs out. A null result leaves scrollParent unset, so the
        // search repeats on the next event.
        if (depth <= 0) return null
        val parent = view.parent
        if (parent !is ViewGroup) return null
        return if (parent.canScrollHorizontally(1) || parent.canScrollHorizontally(-1)) {
            parent
        } else {
            findScrollableParent(parent, depth - 1)
        }
    }


}

/*
 * Wraps ViewPager so that an IllegalArgumentException thrown while deciding whether to intercept a
 * touch is swallowed instead of crashing. Every constructor ends in the two-argument ViewPager
 * constructor.
 */
package com.dorveria.handshake.feature.image.view.customview

import android.annotation.TargetApi
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager that ignores the IllegalArgumentException it may throw while intercepting touch events.
 */
class HackProblematicViewPager : ViewPager {

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return try {
            super.onInterceptTouchEvent(event);
        } catch (e: IllegalArgumentException) {
            // False leaves the gesture with the child views, as if the pager had declined to
            // intercept it.
            false
        }
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    @TargetApi(21)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs)
}

/*
 * Animates the width of a toolbar container between one open state and two closed states, swapping
 * the visibility of its visible and hidden children. Call setFragment, then bindViews to look up
 * the views, then toggle. unbindViews cancels any running animation and drops the views. Each new
 * animation cancels the previous one first, so only one animator writes the width at a time.
 */
package com.dorveria.handshake.feature.popup.view.helper

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.fragment.BaseFragment
import java.lang.ref.WeakReference

class ToolbarAnimationHelper {
    private var visibleView: View? = null
    private var hiddenView: View? = null
    private var container: ViewGroup? = null
    private var animator: ValueAnimator? = null
    /**
     * Held weakly; bindViews does nothing while it is unset or cleared.
     */
    private var fragmentRef: WeakReference<BaseFragment>? = null

    private fun cancelAnimator() {
        animator?.cancel()
        animator = null
    }

    fun setFragment(fragment: BaseFragment?) {
        fragmentRef = fragment?.let { WeakReference(it) }
    }

    private val fragment: BaseFragment?
        get() = fragmentRef?.get()

    fun bindViews() {
        fragment?.let {
            val view = it.findView<View>(R.id.vg_toolbar_container)
            container = view as ViewGroup?
            visibleView = container?.findViewById(R.id.vg_toolbar_container_visible)
            hiddenView = container?.findViewById(R.id.vg_toolbar_container_hidden)
        }
    }

    fun unbindViews() {
        cancelAnimator()
        container = null
        visibleView = null
        hiddenView = null
    }

    fun toggle(isOpen: Boolean, isTextListShown: Boolean = false, isAnimate: Boolean = true) {
        // Without animation, isOpen is ignored and the container collapses with a zero-length
        // animation.
        if (!isAnimate) {
            container?.let { v ->
                cancelAnimator()
                animator = animateWidth(v, false, isTextListShown, 0L)
            }
        } else {
            // With no visible child there is nothing to toggle. Acting only when the visibility
            // disagrees with isOpen keeps repeated calls from restarting the animation.
            val visibility = visibleView?.visibility ?: return
            if (isOpen && visibility == View.GONE) {
                container?.let { v ->
                    cancelAnimator()
                    animator = animateWidth(v, true, isTextListShown)
                }
                return
            }
            if (!isOpen && visibility == View.VISIBLE) {
                container?.let { v ->
                    cancelAnimator()
                    animator = animateWidth(v, false, isTextListShown)
                }
            }
        }
    }

    /**
     * shouldHide, which is isTextListShown from toggle, leaves the hidden child's visibility
     * untouched and, when closing, halves the target width.
     */
    private fun animateWidth(
        view: ViewGroup,
        isOpening: Boolean,
        shouldHide: Boolean,
        duration: Long = 100L
    ): ValueAnimator {
        if (isOpening) {
            visibleView?.visibility = View.VISIBLE
            if (!shouldHide) {
                hiddenView?.visibility = View.GONE
            }
        } else {
            visibleView?.visibility = View.GONE
            if (!shouldHide) {
                hiddenView?.visibility = View.VISIBLE
            }
        }

        // Starts from the current laid-out width, so an interrupted animation continues from
        // wherever it stopped.
        val startWidth = view.width
        val resources = view.resources
        // Example: with popup_chat_toolbar_submit_size at 40 px and x1 at 10 px, opening targets
        // 50, closing with shouldHide targets 10, and closing otherwise targets 20.
        val endWidth = if (isOpening) {
            resources.getDimensionPixelOffset(R.dimen.popup_chat_toolbar_submit_size) +
                    resources.getDimensionPixelOffset(R.dimen.x1)
        } else if (shouldHide) {
            resources.getDimensionPixelOffset(R.dimen.x1)
        } else {
            resources.getDimensionPixelOffset(R.dimen.x1) * 2
        }

        val alphaAnimator = ValueAnimator.ofInt(startWidth, endWidth)
        alphaAnimator.duration = duration
        alphaAnimator.addUpdateListener(WidthUpdateListener(view))
        alphaAnimator.start()
        return alphaAnimator
    }

    /**
     * Writes each animated value into the container's ConstraintLayout width; reassigning
     * layoutParams makes the view lay out again.
     */
    private class WidthUpdateListener(private val target: ViewGroup) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            target.layoutParams = (target.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                width = animation.animatedValue as Int
            }
        }
    }
}

/*
 * Extension that changes a view's visibility with a 200 ms alpha fade, and stores the running
 * ObjectAnimator in the view's tag so that a later call can cancel it first.
 */
package com.dorveria.handshake.feature.conference.controller.helper

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View

fun View.setVisibilityAnimated(visibility: Int) {
    (this.tag as? ObjectAnimator)?.apply {
        if (isRunning) {
            cancel()
        }
    }

    // Fade-out: the visibility changes only when the fade ends or is cancelled, and alpha is reset
    // to 1 so that a later show starts opaque.
    if (this.visibility == View.VISIBLE && visibility != View.VISIBLE) {
        ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).apply {
            this.duration = 200
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    this@setVisibilityAnimated.visibility = visibility
                    this@setVisibilityAnimated.alpha = 1f
                }

                override fun onAnimationCancel(animation: Animator?) {
                    onAnimationEnd(animation)
                }

                override fun onAnimationStart(animation: Animator?) {
                }

            })

            start()

            // Resolves to the view's tag, not the animator's.
            tag = this
        }


    } else if (this.visibility != View.VISIBLE && visibility == View.VISIBLE) {
        // Fade-in: the view becomes visible when the animation starts, at alpha 0, and ends at
        // full alpha.
        ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).apply {
            this.duration = 200
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    this@setVisibilityAnimated.alpha = 1f
                }

                override fun onAnimationCancel(animation: Animator?) {
                    onAnimationEnd(animation)
                }

                override fun onAnimationStart(animation: Animator?) {
                    this@setVisibilityAnimated.visibility = visibility
                }

            })

            start()

            tag = this
        }

    } else {
        // Any change that doesn't cross the shown/hidden boundary (e.g. GONE to INVISIBLE) is
        // applied at once, and the tag is cleared.
        this.visibility = visibility
        tag = null
    }
}

/*
 * Makes a view swell and settle by running two keyframe animators with identical keyframes, one on
 * scaleX and one on scaleY; a null view does nothing.
 */
package com.dorveria.handshake.mentor.animation

import android.animation.Animator
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View

object BounceAnimator {
    fun playBounce(view: View?, listener: Animator.AnimatorListener?, amplitude: Float) {
        if (view != null) {
            // Scale rises one amplitude step per keyframe to 1 + 4×amplitude at 58% of the run,
            // then falls back to 1. With amplitude 0.1 the values are 1, 1.1, 1.2, 1.3, 1.4, 1.2,
            // 1.1, 1.
            val transX = ObjectAnimator.ofPropertyValuesHolder(view,
            PropertyValuesHolder.ofKeyframe(
                    View.SCALE_X,
                    Keyframe.ofFloat(0f, 1f),
                    Keyframe.ofFloat(0.1f, 1f + 1f * amplitude),
                    Keyframe.ofFloat(0.26f, 1f + 2f * amplitude),
                    Keyframe.ofFloat(0.42f, 1f + 3f * amplitude),
                    Keyframe.ofFloat(0.58f, 1f + 4f * amplitude),
                    Keyframe.ofFloat(0.74f, 1f + 2f * amplitude),
                    Keyframe.ofFloat(0.9f, 1f + 1f * amplitude),
                    Keyframe.ofFloat(1f, 1f)))
            // Only the scaleX animator gets the listener. Neither animator sets a duration, so
            // both use the default and are started back to back.
            if (listener != null) {
                transX.addListener(listener)
            }
            transX.start()

            ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofKeyframe(
                            View.SCALE_Y,
                            Keyframe.ofFloat(0f, 1f),
                            Keyframe.ofFloat(0.1f, 1f + 1f * amplitude),
                            Keyframe.ofFloat(0.26f, 1f + 2f * amplitude),
                            Keyframe.ofFloat(0.42f, 1f + 3f * amplitude),
                            Keyframe.ofFloat(0.58f, 1f + 4f * amplitude),
                            Keyframe.ofFloat(0.74f, 1f + 2f * amplitude),
                            Keyframe.ofFloat(0.9f, 1f + 1f * amplitude),
                            Keyframe.ofFloat(1f, 1f))).start()
        }
    }
}

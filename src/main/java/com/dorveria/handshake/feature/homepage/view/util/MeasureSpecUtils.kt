package com.dorveria.handshake.feature.homepage.view.util

import android.view.View

/**
 * Turns a popup window's width or height into a measure spec for measuring its content before it
 * is shown: a pixel size is measured exactly, WRAP_CONTENT and MATCH_PARENT (negative) unbounded.
 */
object MeasureSpecUtils {

    @JvmStatic
    fun makeMeasureSpec(size: Int): Int =
        if (size >= 0) {
            View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
        } else {
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        }

    @JvmStatic
    fun getMeasureSpec(size: Int): Int = makeMeasureSpec(size)

    @JvmStatic
    fun toMeasureSpec(size: Int): Int = makeMeasureSpec(size)
}

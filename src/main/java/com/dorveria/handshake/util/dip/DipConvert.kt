/*
 * Treats the argument as a dip value and returns it in pixels scaled by the view's display
 * density; the Int form truncates toward zero.
 */
package com.dorveria.handshake.util.dip

import android.util.TypedValue
import android.view.View

fun View.translate2Dip(px: Float): Float {
    val metrics = resources.displayMetrics
    val total = px
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, total, metrics)
}

fun View.translate2DipInt(px: Float): Int {
    return this.translate2Dip(px).toInt()
}

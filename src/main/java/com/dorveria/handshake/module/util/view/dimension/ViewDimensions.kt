package com.dorveria.handshake.module.util.view.dimension

import android.view.View

/**
 * Converts a length in dp to whole pixels for this view's screen, rounding to nearest.
 */
fun View.translateToDipInt(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

package com.dorveria.handshake.feature.maskedball.model.chat

import android.content.res.Resources
import android.util.TypedValue
import android.view.View

/** Resolves a theme attribute to its color value, or null when the theme doesn't define it. */
fun View.resolveColor(attr: Int): Int? = context.theme.resolveThemeColor(attr)

/**
 * True when the device configuration is in night mode, or when the view's theme flags itself as a dark masked-ball
 * theme.
 */
fun View.isNightModeOrDarkMaskedBall(): Boolean =
    (context.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
            android.content.res.Configuration.UI_MODE_NIGHT_YES ||
        hasDarkThemeAttr()

private fun Resources.Theme.resolveThemeColor(attr: Int): Int? {
    val value = TypedValue()
    // With resolveRefs true, references are followed, so data holds the final value rather than a
    // reference id.
    return if (resolveAttribute(attr, value, true)) value.data else null
}

/** Checks the theme's dark masked-ball flag attribute (set when its value is 1 or -1). */
private fun View.hasDarkThemeAttr(): Boolean {
    val darkAttr = 2130969033
    val value = android.util.TypedValue()
    // References are not followed here, and abs accepts either 1 or -1 as the flag being set.
    return context.theme.resolveAttribute(darkAttr, value, false) &&
        kotlin.math.abs(value.data) == 1
}

package com.dorveria.handshake

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * A finger tap at the middle of [target] as the window sees it: down and up dispatched to the
 * window's [decorView], so only what is on top at that point receives it.
 */
fun fingerTap(decorView: View, target: View) {
    val at = IntArray(2).also { target.getLocationInWindow(it) }
    val x = at[0] + target.width / 2f
    val y = at[1] + target.height / 2f
    val time = SystemClock.uptimeMillis()
    decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
    decorView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
}

/** The texts a user sees in [view], in layout order. */
fun shownTexts(view: View): List<String> = if (view is ViewGroup) (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else listOfNotNull((view as? TextView)?.takeIf { it.isShown && it.width > 0 && it.text.isNotEmpty() }?.text?.toString())

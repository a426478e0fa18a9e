/*
 * Treats touches on a TextView as either a long click or a tap that reaches the ClickableSpan
 * under the finger, falling back to a plain click listener. The long press is timed from
 * ACTION_DOWN but is only noticed when a later event arrives, since no timer runs. Every event is
 * consumed, so the view's own touch handling never runs.
 */
package com.dorveria.handshake.feature.popup.view.helper

import android.annotation.SuppressLint
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView

class TextLinkTouchListener(
    private val clickListener: View.OnClickListener? = null,
    private val longClickListener: View.OnLongClickListener? = null
) : View.OnTouchListener {
    private var downTime: Long = -1
    private var isLongClicked = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val action = event.action
        // Nothing is dispatched for views that are not TextViews, but their events are still
        // consumed.
        if (v !is TextView) {
            return true
        }
        val text = v.text
        if (action == MotionEvent.ACTION_DOWN) {
            isLongClicked = false
            downTime = System.currentTimeMillis()
        } else {
            val now = System.currentTimeMillis()
            // Once a long click has fired, the rest of that gesture, including ACTION_UP, is
            // ignored.
            if (!isLongClicked) {
                // A touch held past the long-press timeout fires the long click once.
                if (now - downTime >= ViewConfiguration.getLongPressTimeout() && longClickListener != null) {
                    isLongClicked = true
                    longClickListener.onLongClick(v)
                    return true
                }
                // A move or cancel before the timeout does nothing; only ACTION_UP counts as a
                // tap.
                if (action == MotionEvent.ACTION_UP) {
                    dispatchTextClick(text, event, v)
                }
            }
        }
        return true
    }

    // Clicks the first ClickableSpan under the touch point, otherwise the plain click listener.
    private fun dispatchTextClick(text: CharSequence, event: MotionEvent, view: TextView) {
        if (text is Spanned) {
            // Converts the touch point to text-layout coordinates: with x at 50, totalPaddingLeft
            // 10 and scrollX 0, x becomes 40.
            val x = event.x.toInt() - view.totalPaddingLeft + view.scrollX
            val y = event.y.toInt() - view.totalPaddingTop + view.scrollY
            val layout = view.layout
            val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
            // The zero-width range finds spans that cover that character offset; only the first
            // one is clicked.
            val spans = text.getSpans(offset, offset, ClickableSpan::class.java)
            if (spans.isNotEmpty()) {
                spans[0].onClick(view)
            } else {
                clickListener?.onClick(view)
            }
        } else {
            clickListener?.onClick(view)
        }
    }
}

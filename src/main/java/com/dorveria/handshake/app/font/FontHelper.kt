/*
 * Applies a cached asset typeface to a TextView; if the typeface fails to load, the view's current
 * typeface is kept.
 */
package com.dorveria.handshake.app.font

import android.widget.TextView

object FontHelper {

    fun applyFont(textView: TextView, fontName: String) {
        TypefaceCache.getTypeface(textView.context, fontName)?.let {
            textView.setTypeface(it)
        }
    }

}

/*
 * Sets a TextView's text and marks matches of LinkPatterns.pattern as links. Each URLSpan that
 * Linkify adds is then swapped for a ClickableUrlSpan over the same range, which passes the url to
 * the callback and can recolor the link. A null TextView does nothing.
 */
package com.dorveria.handshake.common.text

import android.text.Spannable
import android.text.style.URLSpan
import android.text.util.Linkify
import android.widget.TextView
import com.dorveria.handshake.common.span.ClickableUrlSpan
import com.dorveria.handshake.common.span.LinkPatterns

fun TextView?.setLinkedText(sequence: CharSequence?, clickedCallBack: (url: String) -> Unit, integer: Int? = null) {
    this?.let {
        it.text = sequence
        // Runs after the text is set, because Linkify works on the TextView's current text.
        linkify(it, clickedCallBack, integer)
    }
}

private fun linkify(textView: TextView, clickedCallBack: (url: String) -> Unit, integer: Int?) {
    Linkify.addLinks(textView, LinkPatterns.pattern, null)
    applyUrlSpans(textView, clickedCallBack, integer)
}

// Replaces the URLSpans added by Linkify with spans that report clicks to the callback
private fun applyUrlSpans(textView: TextView, clickedCallBack: (url: String) -> Unit, integer: Int?) {
    val text = textView.text
    // Text that isn't Spannable carries no URLSpans to swap, so it is left as is.
    if (text is Spannable) {
        for (span in text.getSpans(0, text.length, URLSpan::class.java)) {
            // The range is read before removeSpan, because a removed span no longer has a
            // position.
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            text.removeSpan(span)
            // INCLUSIVE_EXCLUSIVE lets text inserted at a link's start join the link.
            text.setSpan(ClickableUrlSpan(span.url, clickedCallBack, integer), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }
}

/**
 * Object wrapper that forwards to the extension with the same behavior.
 */
object TextLinkifier {
    fun setLinkedText(textView: TextView?, sequence: CharSequence?, clickedCallBack: (url: String) -> Unit, integer: Int? = null) =
        textView.setLinkedText(sequence, clickedCallBack, integer)
}

/*
 * Holds one title TextView and shows the given string after SearchHighlighter marks it up and
 * HtmlCompat parses the result as legacy-mode HTML.
 */
package com.dorveria.handshake.feature.search.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.search.highlight.SearchHighlighter
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class HighlightTextVH constructor(itemView: View) : BaseViewHolder(itemView) {

    private val textView: TextView? = itemView.findViewById(R.id.title)

    fun setHighlightedText(text: String?) {
        // A null text, or a null string back from highlightSecondary, sets the text to null,
        // clearing whatever a recycled row showed before.
        textView?.text = text?.let {
            SearchHighlighter.highlightSecondary(itemView.context, it)?.let { html ->
                androidx.core.text.HtmlCompat.fromHtml(html, androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
        }
    }
}

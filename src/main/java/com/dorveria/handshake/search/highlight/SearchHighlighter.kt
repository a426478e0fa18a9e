/*
 * Turns <em> and </em> markers in search text into an HTML font prefix and </font>, using either
 * the primary or the secondary highlight color; null text yields null.
 */
@file:JvmName("SearchHighlighter")

package com.dorveria.handshake.search.highlight

import android.content.Context
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.HtmlFormat

object SearchHighlighter {
/**
 * Both replacements are case-sensitive, so <EM> would be left unchanged.
 */
fun highlightPrimary(context: Context, text: String?): String? {
  return text?.replace("<em>", HtmlFormat.getHtmlFontPrefix(context, R.color.search_highlight_text),
      false)?.replace("</em>", "</font>", false)
}

fun highlightSecondary(context: Context, text: String?): String? {
  return text?.replace("<em>", HtmlFormat.getHtmlFontPrefix(context,
      R.color.search_highlight_subtext), false)?.replace("</em>", "</font>", false)
}
}

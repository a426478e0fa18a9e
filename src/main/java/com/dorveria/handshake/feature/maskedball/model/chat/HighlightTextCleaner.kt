/*
 * Strips <em> and </em> highlight tags and newlines from text, passing null through.
 */
package com.dorveria.handshake.feature.maskedball.model.chat

object HighlightTextCleaner {
/**
 * 高亮文本清洗：去除 <em></em> 高亮标签和换行。
 */
fun stripHighlightMarkup(raw: String?): String? =
    raw?.replace("<em>", "")?.replace("</em>", "")?.replace("\n", "")
}

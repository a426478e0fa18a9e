/*
 * Shows an autocomplete suggestion run through SearchHighlighter.highlightPrimary. A tap anywhere
 * on the row posts the suggestion on RxBus with the source label 自动填充.
 */
package com.dorveria.handshake.feature.maskedballsearch.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.model.KeywordItem
import com.dorveria.handshake.search.highlight.SearchHighlighter
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * 推荐词 (流)
 */
class MaskedBallRecommendWordViewHolder(
    view: View?,
    private val pageId: Int,
    saAppViewScreenHelper: SensorsEventParams
) : BaseViewHolder(view) {

    // 推荐词TextView
    private val textView: TextView? = findView(R.id.text_view_recommend_word) as TextView?

    fun bind(text: String?) {
        // Unlike the other word holders, a null text is passed on here instead of being skipped.
        TextViewUtils.setTextSafe(textView,
            SearchHighlighter.highlightPrimary(itemView.context, text))
        // The listener sits on itemView, so the whole row is tappable. It is set even when text is
        // null.
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(v: Int, view: View?) {
                // The keyword is read back from the TextView at click time. toString drops any
                // spans, so the posted word is the plain displayed characters, trimmed.
                textView?.text?.toString()?.let {
                    val content = it.trim()
                    if (content.isNotEmpty()) {
                        RxBus.post(KeywordItem(pageId, content, "自动填充"))
                    }
                }
            }
        })
    }
}

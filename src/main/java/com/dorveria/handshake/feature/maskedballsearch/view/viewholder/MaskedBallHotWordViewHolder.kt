/*
 * Shows one hot search word. A tap posts a KeywordItem on RxBus with pageId, the trimmed word and
 * the source label 热门搜索.
 */
package com.dorveria.handshake.feature.maskedballsearch.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.model.KeywordItem
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * 热搜词 (流)
 */
class MaskedBallHotWordViewHolder(
    itemView: View,
    private val pageId: Int,
    saAppViewScreenHelper: SensorsEventParams
) : BaseViewHolder(itemView) {

    // 热门搜索TextView
    private val textView: TextView? = findView(R.id.text_view_hot_word) as TextView?

    fun bind(text: String?, position: Int) {
        text?.let {
            textView?.apply {
                // Here text and it are the same non-null string, so display and click use one
                // value.
                this.text = text
                setOnClickListener(object : GKOnClickListener() {
                    override fun onViewClicked(v: Int, view: View) {
                        // A word made only of whitespace is still shown, but tapping it posts
                        // nothing. " news " is posted as "news".
                        val content = it.trim()
                        if (content.isNotEmpty()) {
                            RxBus.post(KeywordItem(pageId, content, "热门搜索"))
                        }
                    }
                })
            }
        }
    }
}

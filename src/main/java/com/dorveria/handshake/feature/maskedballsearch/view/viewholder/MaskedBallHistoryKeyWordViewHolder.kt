/*
 * Shows one history keyword as tappable text. A tap posts a KeywordItem on RxBus with pageId, the
 * trimmed word and the source label 历史搜索.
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

class MaskedBallHistoryKeyWordViewHolder(
    itemView: View,
    private val pageId: Int,
    saAppViewScreenHelper: SensorsEventParams
) : BaseViewHolder(itemView) {


    private val textView: TextView? = findView(R.id.text_view_history_key_word) as TextView?


    fun bind(text: String?, position: Int) {
        // A null text leaves the view untouched, including any click listener set by an earlier
        // bind of this recycled holder.
        text?.let {
            textView?.apply {
                this.text = it
                setOnClickListener(object : GKOnClickListener() {
                    override fun onViewClicked(v: Int, view: View) {
                        // Trimming happens on click, not on display: a word shown as "  cat " is
                        // sent as "cat", and a word that is all blanks sends nothing.
                        val content = it.trim()
                        if (content.isNotEmpty()) {
                            RxBus.post(KeywordItem(pageId, content, "历史搜索"))
                        }
                    }
                })
            }
        }
    }
}

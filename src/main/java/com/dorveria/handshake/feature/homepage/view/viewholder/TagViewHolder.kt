/*
 * Shows a single tag's value with highlight markup stripped.
 */
package com.dorveria.handshake.feature.homepage.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.chat.HighlightTextCleaner.stripHighlightMarkup
import com.dorveria.handshake.model5.TopicAction

class TagViewHolder(
    itemView: View
) : BaseViewHolder(itemView) {

    private val tagText: TextView? = itemView.findViewById(R.id.tag_text)

    fun bind(item: TopicAction?, position: Int) {
        // 非首项前加分隔符 ･
        val prefix = if (position == 0) "" else "  ･  "
        tagText?.text = prefix + stripHighlightMarkup(item?.value)
    }
}

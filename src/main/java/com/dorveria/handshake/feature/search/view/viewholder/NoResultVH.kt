/*
 * Shows a no-result message for a search, naming the keyword when one is given.
 */
package com.dorveria.handshake.feature.search.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.HtmlFormat
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class NoResultVH constructor(itemView: View) : BaseViewHolder(itemView) {

    private val textView: TextView? = itemView.findViewById(R.id.text)

    fun bindKeyword(keyword: String?) {
        // A null or empty keyword shows the fixed literal; otherwise the xxx_no_result resource is
        // formatted with the lightning_yellow color argument and the keyword.
        textView?.text = if (keyword.isNullOrEmpty()) {
            "没有找到相关结果"
        } else {
            HtmlFormat.formatHtml(itemView.context, R.string.xxx_no_result, HtmlFormat.toColorArg(R.color.lightning_yellow), keyword)
        }
    }
}

/*
 * Shows a tip: the string resource filled with an orange color string and the given text.
 */
package com.dorveria.handshake.feature.groupchat.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.HtmlFormat
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class TipViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val textView: TextView? = findView<TextView>(R.id.tv_tips)

    /**
     * A null text is passed as an empty string, so the resource is still formatted and shown.
     */
    fun bindTip(text: String?) {
        textView?.let {
            HtmlFormat.setStringRes(
                it, R.string.view_text_ml_info,
                HtmlFormat.getColorString(R.color.main_theme_orange), text ?: ""
            )
        }
    }
}

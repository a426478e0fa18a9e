/*
 * Shows a recommendation count inside a format string with a colored argument. The count view may
 * be absent from the layout, and then binding does nothing.
 */
package com.dorveria.handshake.feature.outlook.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.HtmlFormat
import com.dorveria.handshake.common.html.setStringRes
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class CountHolder(itemView: View) : BaseViewHolder(itemView) {

    /// 数量
    private val countView: TextView? = findViewById(R.id.recommend_count_text_view)


    /**
     * 绑定
     */
    fun bindCount(count: Int?) {
        // A null count is shown as 0 instead of hiding the text, unlike AppliedListHolder, which
        // clears its count.
        val recommendCount = count ?: 0

        countView?.setStringRes(
            R.string.outlook_recommend_title_string_with_number_format,
            HtmlFormat.toColorArg(R.color.color_595959),
            recommendCount.toString()
        )
    }
}

/*
 * Binds a plain string to the time_desc view. If the layout lacks that view, binding is a no-op;
 * null clears the text.
 */
package com.dorveria.handshake.feature.outlook.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class TextHolder(itemView: View) : BaseViewHolder(itemView) {
    // 文本
    private val textView: TextView? = findViewById(R.id.time_desc)

    /**
     * 绑定
     */
    fun bindText(name: String?) {
        textView?.text = name
    }
}

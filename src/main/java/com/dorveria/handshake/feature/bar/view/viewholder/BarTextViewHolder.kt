/*
 * Puts one string into the row's text view; a null text clears it.
 */
package com.dorveria.handshake.feature.bar.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class BarTextViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private var textView: TextView? = itemView.findViewById(R.id.text_view) as TextView?

    fun bindText(text: String?) {
        textView?.text = text
    }
}

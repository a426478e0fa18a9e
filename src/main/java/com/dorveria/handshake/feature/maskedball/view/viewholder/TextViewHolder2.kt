/*
 * Shows plain text in a non-null text view that is looked up at construction; binding null clears
 * it.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class TextViewHolder2(itemView: View) : BaseViewHolder(itemView) {

    private val textView: TextView = findViewById(R.id.tv_text)

    fun bind(text: String?) {
        textView.text = text
    }
}

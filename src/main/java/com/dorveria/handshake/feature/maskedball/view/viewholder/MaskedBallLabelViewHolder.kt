/*
 * Row holding one label; bindText writes the text, null clears it, and nothing happens if the view
 * is absent.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class MaskedBallLabelViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val textView = itemView.findViewById<TextView>(R.id.textview_label)

    fun bindText(text:String?) {
        textView?.text = text

    }
}

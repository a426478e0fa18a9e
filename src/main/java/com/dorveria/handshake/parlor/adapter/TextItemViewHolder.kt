/*
 * Holds one text view and shows a string wrapped in an optional prefix and suffix.
 */
package com.dorveria.handshake.parlor.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class TextItemViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val titleView: TextView? = findView(R.id.text) as TextView?

    @SuppressLint("SetTextI18n")
    fun bindText(text: String?, prefix: String?, suffix: String?) {
        // Each null part becomes empty: with prefix "(", a null text and suffix ")", the view
        // shows "()".
        titleView?.text = "${prefix ?: ""}${text ?: ""}${suffix ?: ""}"
    }
}

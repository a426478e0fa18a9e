/*
 * Holds a square-list title row and sets its text; a null text leaves the TextView empty.
 */
package com.dorveria.handshake.feature.square.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

/**
 * 广场标题view的viewHolder
 */
class SquareTitleViewHolder(itemView: View): BaseViewHolder(itemView) {

    private val titleView: TextView = findViewById(R.id.text_view_title)

    fun setTitle(text: String?) {
        titleView.text = text
    }
}

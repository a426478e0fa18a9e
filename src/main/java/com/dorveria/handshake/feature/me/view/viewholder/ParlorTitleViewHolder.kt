/*
 * View holder for a list title row: the title TextView is looked up once at construction, and
 * setTitle writes the given string into it.
 */
package com.dorveria.handshake.feature.me.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class ParlorTitleViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val titleTextView: TextView = itemView.findViewById(R.id.text_view_my_parlor_list_title)
    fun setTitle(titlename: String) {
        titleTextView.text = titlename
    }

}

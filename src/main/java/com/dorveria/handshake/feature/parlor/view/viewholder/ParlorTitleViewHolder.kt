/*
 * Row holder for a parlor heading; setTitle with null clears the text, and a missing view makes it
 * do nothing.
 */
package com.dorveria.handshake.feature.parlor.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class ParlorTitleViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val titleView: TextView? = findView(R.id.parlor_title_view) as TextView?

    fun setTitle(title: String?) {
        titleView?.text = title
    }
}

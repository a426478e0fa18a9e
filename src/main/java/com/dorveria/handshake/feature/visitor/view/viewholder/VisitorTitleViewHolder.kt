/*
 * Binds a section title with an optional end-side drawable.
 */
package com.dorveria.handshake.feature.visitor.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

internal class VisitorTitleViewHolder constructor(itemView: View) : BaseViewHolder(itemView) {

    private val titleView: TextView = findViewById(R.id.view_title)

    fun bind(title: String?, rightDrawable: Int?) {
        titleView.text = title
        // A null drawable becomes 0, which clears any icon left from an earlier bind of this
        // recycled holder.
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, rightDrawable ?: 0, 0)
    }
}

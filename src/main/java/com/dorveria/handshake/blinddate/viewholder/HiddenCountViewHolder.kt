/*
 * Shows how many members are hidden, putting the count in front of a fixed Chinese message.
 */
package com.dorveria.handshake.blinddate.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class HiddenCountViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val hiddenCountView: TextView? = findView(R.id.hidden_count) as TextView?

    fun bindHiddenCount(count: Int) {
        hiddenCountView?.text = "${count}人在局友列表中隐身"
    }
}

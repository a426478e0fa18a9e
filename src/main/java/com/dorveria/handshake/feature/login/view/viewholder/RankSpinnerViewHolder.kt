package com.dorveria.handshake.feature.login.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

/**
 * A settings row that shows the currently selected choice next to its title.
 */
class RankSpinnerViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val titleView: TextView = findView(R.id.settings_title)
    private val selectedView: TextView = findView(R.id.settings_subtitle)

    fun bind(title: String?, selected: String?) {
        onBind()
        titleView.text = title
        selectedView.text = selected
    }
}

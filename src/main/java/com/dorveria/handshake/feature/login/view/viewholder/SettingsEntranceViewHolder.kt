package com.dorveria.handshake.feature.login.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

/**
 * A settings row that opens something: a title with an optional value on the right.
 */
class SettingsEntranceViewHolder(itemView: View, private val sourceType: Int) : BaseViewHolder(itemView) {

    private val titleView: TextView = findView(R.id.settings_title)
    private val subtitleView: TextView = findView(R.id.settings_subtitle)

    fun bind(title: String?, subtitle: String?) {
        onBind()
        titleView.text = title
        subtitleView.text = subtitle
    }
}

package com.dorveria.handshake.feature.login.view.viewholder

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * A settings row with an on/off switch.
 */
class SettingsOptionAndDescriptionViewHolder(
    itemView: View,
    private val sourceType: Int,
    private val listener: SensorsEventParams?
) : BaseViewHolder(itemView) {

    private val titleView: TextView = findView(R.id.settings_title)
    private val switchView: CompoundButton = findView(R.id.settings_switch)

    fun bind(title: String?, checked: Boolean) {
        onBind()
        titleView.text = title
        switchView.isChecked = checked
    }
}

/*
 * Binds a title and a status label, checking the flags in order: isLoop true gives the fixed 聊过
 * text with no icon and a disabled title; otherwise isHalfLoop true gives the speaking icon;
 * otherwise the liked icon shows. A null flag counts as false.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class ToggleLabelViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val tvTitle: TextView = findViewById(R.id.tv_title)

    private val useLabel: TextView = findViewById(R.id.use_label)

    fun bind(title: String?, isLoop: Boolean?, isHalfLoop: Boolean?) {
        when {
            isLoop == true -> {
                useLabel.text = "聊过"
                useLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            }
            isHalfLoop == true -> {
                useLabel.text = null
                useLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_tag_speaking_c00, 0, 0, 0)
            }
            else -> {
                useLabel.text = null
                useLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_tag_liked_f15, 0, 0, 0)
            }
        }
        tvTitle.isEnabled = !(isLoop == true)
        tvTitle.text = title
    }

    /**
     * False exactly when the last bind had isLoop true, since it reads the title's enabled state
     * set there.
     */
    val isTitleEnabled: Boolean
        get() = tvTitle.isEnabled
}

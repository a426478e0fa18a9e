/*
 * Picks a fixed hint once, at construction: one string resource when canSpeak is true and another
 * when it is false. There is no bind, so the text never changes afterwards.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class MoreMembersHintViewHolder(itemView: View, canSpeak: Boolean) : BaseViewHolder(itemView) {

    init {
        val view = findViewById<TextView>(R.id.tv_text)
        val resources = itemView.resources
        val text = resources.getText(
            if (canSpeak) R.string.more_members_private_chat
            else R.string.more_members_no_private_chat
        )
        view.text = text
    }
}

/*
 * Shows a message timestamp in a list item; the class is open so subclasses reuse this tv_time
 * binding.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.chat.DateFormatter as MessageTimeFormatter

open class TimeViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val tvTime = findViewById<TextView>(R.id.tv_time)

    fun bindTime(time: Long) {
        // The raw Long goes to formatChatTime unchanged, and that method decides the text.
        tvTime?.text = MessageTimeFormatter.formatChatTime(time)
    }
}

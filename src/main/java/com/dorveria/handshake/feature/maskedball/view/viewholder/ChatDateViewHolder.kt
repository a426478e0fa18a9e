/*
 * Shows a chat date label: ChatDateFormatter parses the raw date, and the text view gets the
 * month-day alone, or the alias above the month-day on a second line.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter

class ChatDateViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val mDateView: TextView? = itemView.findViewById(R.id.tv_chat_date)

    fun bind(date: String?) {
        // A null date or a null parse result sets the text to null, which clears any earlier date
        // when the holder is reused.
        mDateView?.text = date?.let { ChatDateFormatter.parseChatDateInfoFromDate(it) }
            ?.let { info ->
                if (info.monthDayAlias.isNullOrEmpty()) {
                    info.monthDay
                } else {
                    "${info.monthDayAlias}\n${info.monthDay}"
                }
            }
    }
}

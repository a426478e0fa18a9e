/*
 * Shows a chat date row: ChatDateFormatter parses the raw content into hour-minute and month-day
 * parts, the title takes the time, and the second line takes the alias or else the plain
 * month-day.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter

class MaskedBallDateViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val titleView = itemView.findViewById<TextView>(R.id.title_view)
    private val timeView = itemView.findViewById<TextView>(R.id.time_view)
    private val iconView = itemView.findViewById<ImageView>(R.id.image_avatar)


    fun bind(content: String?, isAssistant: Boolean = false){
        val dateInfo = ChatDateFormatter.parseChatDateInfo(content ?: "")
        // Assistant rows hide the avatar.
        iconView?.visibility =  if(isAssistant)  View.GONE else View.VISIBLE
        titleView?.text = dateInfo?.hourMinute
        timeView?.apply {
            // The date line hides only when the alias equals the literal in isToday; a null alias
            // or failed parse keeps it visible.
            visibility = if (isToday(dateInfo?.monthDayAlias)) {
                View.GONE
            } else {
                View.VISIBLE
            }
            text = dateInfo?.monthDayAlias ?: dateInfo?.monthDay
        }
    }

    private fun isToday(monthDayAlias: String?): Boolean {
        return monthDayAlias == "今天"
    }
}

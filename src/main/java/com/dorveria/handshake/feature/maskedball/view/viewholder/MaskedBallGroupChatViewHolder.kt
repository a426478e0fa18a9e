/*
 * Binds a group chat text row: the message text goes into the content view, with an optional time
 * label beside it.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.invitation.model.ChatMessageWrapper
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.chat.DateFormatter

open class MaskedBallGroupChatViewHolder(itemView: View) : BaseViewHolder(itemView) {

    /**
     * Both views are looked up by id and may be null; a missing one is simply skipped in bind.
     */
    private val timeView = findView<TextView>(R.id.text_time)
    private val contentView = findView<TextView>(R.id.text_content)

    fun bindGroupChat(groupChatMessageTxt: ChatMessageWrapper, showTime: Boolean, time: Long) {
        timeView?.let {
            // With showTime set, the label still hides when DateFormatter returns null or empty
            // text for the timestamp, so a shown label is never blank.
            if (showTime) {
                val text = DateFormatter.formatChatTime(time)
                it.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
                it.text = text
            } else {
                it.visibility = View.GONE
            }
        }
        contentView?.text = groupChatMessageTxt.text
    }
}

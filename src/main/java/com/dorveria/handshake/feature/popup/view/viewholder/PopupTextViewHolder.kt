/*
 * Shows a short summary of a popup chat message, made by MessageSummary.shortContent, in the
 * tv_data text view.
 */
package com.dorveria.handshake.feature.popup.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.popup.model.PopupChatMessage
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSummary

open class PopupTextViewHolder(itemView: View) : BaseViewHolder(itemView) {

    protected val textView: TextView? = findView(R.id.tv_data)

    fun bindMessage(message: PopupChatMessage?) {
        // A null message or a null emMessage sets the text to null, so a reused row does not keep
        // its old summary.
        textView?.text = message?.emMessage?.let { MessageSummary.shortContent(it) }
    }
}

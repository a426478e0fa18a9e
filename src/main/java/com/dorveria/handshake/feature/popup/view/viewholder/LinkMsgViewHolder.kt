/*
 * Question-result message from another member on the white background. bind shows the sender's
 * avatar and raw nickname, then delegates to AnswerGridViewHolder.bindMessage.
 */
package com.dorveria.handshake.feature.popup.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.popup.model.PopupChatMessage
import com.dorveria.handshake.popup.model.event.ChatUnreadEvent
import com.dorveria.handshake.common.model.bus.RxBus

internal class LinkMsgViewHolder(itemView: View,
                                 pageId: Int) : AnswerGridViewHolder(itemView, pageId) {

    private val subtitleView: TextView? = findView(R.id.tv_nickname)

    private var linkUrl: String? = null

    fun bind(message: PopupChatMessage?) {

        this.linkUrl = message?.popupChatMember?.userId

        loadAvatar(message?.popupChatMember?.avatar)
        subtitleView?.text = message?.popupChatMember?.nickname

        bindMessage(message?.emMessage)
    }

    override fun onAvatarClick() {
        // Posts even when linkUrl, which holds the sender's userId, is null.
        RxBus.post(ChatUnreadEvent(pageId, linkUrl))
    }
}

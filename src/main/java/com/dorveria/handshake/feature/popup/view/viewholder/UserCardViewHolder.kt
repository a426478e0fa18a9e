/*
 * Question-result card drawn on the primary background because self is true; bind shows the avatar
 * and the parsed results.
 */
package com.dorveria.handshake.feature.popup.view.viewholder

import android.view.View
import com.dorveria.handshake.popup.model.PopupChatMessage
import com.dorveria.handshake.popup.model.event.ChatUnreadEvent
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.common.model.helper.UserSession

class UserCardViewHolder(
    itemView: View,
    pageId: Int
) : AnswerGridViewHolder(itemView, pageId, true) {

    fun bind(message: PopupChatMessage?) {
        loadAvatar(message?.popupChatMember?.avatar)
        bindMessage(message?.emMessage)
    }

    override fun onAvatarClick() {
        // Posts the current session account's uid rather than the message sender's, and posts
        // nothing when no account or uid is available.
        UserSession.instance.account?.uid?.let {
            RxBus.post(ChatUnreadEvent(pageId, it))
        }
    }
}

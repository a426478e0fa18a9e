/*
 * Binds a popup chat message into the inherited text-message row: the member's avatar loads first,
 * then the message and the member's user id go to the inherited bind. Tapping the avatar posts a
 * ChatUnreadEvent on RxBus.
 */
package com.dorveria.handshake.feature.popup.view.viewholder

import android.view.View
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.popup.model.PopupChatMessage
import com.dorveria.handshake.popup.model.event.ChatUnreadEvent
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.feature.common.model.helper.UserSession

class PopupMessageViewHolder(
    itemView: View,
    pageId: Int,
    saAppViewScreenHelper: SensorsEventParams,
    scene: String
) : AbsTextMsgViewHolder(itemView, pageId, saAppViewScreenHelper, true, scene = scene) {
    fun bindMessage(message: PopupChatMessage?) {
        loadAvatar(message?.popupChatMember?.avatar)
        bindMessage(message?.emMessage, message?.popupChatMember?.userId)
    }

    override fun onAvatarClick() {
        // No event is posted when there is no account or the account has no uid.
        UserSession.instance.account?.uid?.let {
            RxBus.post(ChatUnreadEvent(pageId, it))
        }
    }
}

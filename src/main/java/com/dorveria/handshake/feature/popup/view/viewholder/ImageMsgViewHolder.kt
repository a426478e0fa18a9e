/*
 * Image bubble from another member. bind shows the sender's avatar and nickname and passes the
 * EMMessage and the surrounding message list to the image base class. Tapping the avatar posts a
 * ChatUnreadEvent with the sender's userId.
 */
package com.dorveria.handshake.feature.popup.view.viewholder

import android.view.View
import android.widget.TextView
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R
import com.dorveria.handshake.popup.model.PopupChatMessage
import com.dorveria.handshake.popup.model.event.ChatUnreadEvent
import com.dorveria.handshake.common.model.bus.RxBus

internal class ImageMsgViewHolder(itemView: View,
                                  pageId: Int,
                                  scene: String) : AbsImgMsgViewHolder(itemView, pageId, false, scene) {

    private val captionView: TextView? = findView(R.id.tv_nickname)

    private var imagePath: String? = null

    fun bind(message: PopupChatMessage?, messageList: List<EMMessage>?) {
        // Holds the sender's userId, replaced on every bind. A message without a member makes the
        // avatar tap do nothing.
        imagePath = message?.popupChatMember?.userId
        loadAvatar(message?.popupChatMember?.avatar)
        captionView?.text = message?.popupChatMember?.getDisplayNickname()
        // Without an EMMessage the base-class image binding is skipped, so the image part keeps
        // its previous state.
        message?.emMessage?.let {
            super.bind(it, messageList, message.popupChatMember?.userId)
        }
    }

    override fun onAvatarClick() {
        imagePath?.let {
            RxBus.post(ChatUnreadEvent(pageId, it))
        }
    }
}

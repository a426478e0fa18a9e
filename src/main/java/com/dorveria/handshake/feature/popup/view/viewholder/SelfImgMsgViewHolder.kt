/*
 * Binds the signed-in user's own image message. It loads the avatar and hands image display and
 * send status to AbsImgMsgViewHolder, with the chat member's user id as the target. It then
 * decides whether to show the action button.
 */
package com.dorveria.handshake.feature.popup.view.viewholder

import android.view.View
import android.widget.ImageView
import com.dorveria.handshake.R
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.event.MessageEvent
import com.dorveria.handshake.popup.model.PopupChatMessage
import com.dorveria.handshake.popup.model.event.ChatUnreadEvent

class SelfImgMsgViewHolder(
        itemView: View, pageId: Int, scene: String) : AbsImgMsgViewHolder(itemView, pageId, true, scene) {
    private val mActionView: ImageView? = findView(R.id.iv_action) as ImageView?

    fun bind(message: PopupChatMessage?, images: List<EMMessage>?) {
        // 加载头像
        loadAvatar(message?.popupChatMember?.avatar)
        // 加载消息
        val emMessage = message?.emMessage ?: return
        val targetId = message?.popupChatMember?.userId
        super.bind(emMessage, images, targetId)

        // && binds tighter than ||. The button shows for a failed send, or for a message that has
        // neither succeeded nor been tracked by any sent-id set. A tracked in-flight message shows
        // only the spinner.
        if (emMessage.status() == EMMessage.Status.FAIL ||
                emMessage.status() != EMMessage.Status.SUCCESS && !isMessageTracked(emMessage)) {
            showActionView(emMessage)
        } else {
            mActionView?.visibility = View.GONE
        }
    }

    // 显示操作按钮，点击时发送该消息的事件
    private fun showActionView(message: EMMessage?) {
        mActionView?.apply {
            visibility = View.VISIBLE
            setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(where: Int, v: View) {
                    if (message != null) {
                        // The page identified by pageId receives the message through RxBus to act
                        // on it.
                        RxBus.post(MessageEvent(pageId, message))
                    }
                }
            })
        }
    }

    override fun onAvatarClick() {
        // Own avatar taps post ChatUnreadEvent with pageId as the first argument and the account
        // uid; nothing happens when no account is signed in.
        val uid = UserSession.account?.uid ?: return
        RxBus.post(ChatUnreadEvent(pageId, uid))
    }
}

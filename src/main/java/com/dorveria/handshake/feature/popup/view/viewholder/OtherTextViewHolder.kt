/*
 * Plain-text bubble from another member. The constructor shows the nickname view with dark text on
 * a white bubble. bind records the sender and binds the text without highlighting. An avatar tap
 * posts a ChatUnreadEvent for that sender.
 */
package com.dorveria.handshake.feature.popup.view.viewholder

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.popup.model.PopupChatMember
import com.dorveria.handshake.popup.model.PopupChatMessage
import com.dorveria.handshake.popup.model.event.ChatUnreadEvent
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.common.model.bus.RxBus

/*
 * 他方文本消息 ViewHolder
 */

open class OtherTextViewHolder(
    itemView: View,
    pageId: Int,
    saAppViewScreenHelper: SensorsEventParams,
    scene: String
) : AbsTextMsgViewHolder(itemView, pageId, saAppViewScreenHelper, false, scene = scene) {

    private val summaryView: TextView? = findView(R.id.tv_nickname)

    init {
        summaryView?.visibility = View.VISIBLE
        contentView?.setTextColor(ContextCompat.getColor(itemView.context, R.color.textColorPrimary))
        contentView?.setBackgroundResource(R.drawable.shape_material_solid_white_msg_text)
    }

    /**
     * Readable by subclasses but set only by bind. Because it is replaced on every bind, a null
     * message clears it and disables the avatar tap.
     */
    protected var currentInfo: PopupChatMember? = null
        private set

    fun bind(message: PopupChatMessage?) {
        currentInfo = message?.popupChatMember
        loadAvatar(message?.popupChatMember?.avatar)
        summaryView?.text = message?.popupChatMember?.getDisplayNickname()
        // The sender's userId is passed as the scene that the long-press menu receives.
        bindMessage(message?.emMessage, message?.popupChatMember?.userId)
    }

    override fun onAvatarClick() {
        currentInfo?.userId?.let {
            RxBus.post(ChatUnreadEvent(pageId, it))
        }
    }
}

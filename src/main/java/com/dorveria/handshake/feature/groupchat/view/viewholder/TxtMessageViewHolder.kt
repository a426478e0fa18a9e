/*
 * Shows a text message and lets a long press post a SeatInfo carrying the sender's display name.
 * bindMessageWithUsers resolves both the sender and the signed-in EMClient user through
 * RoleResolver against the three maps. The name is stored only when the current user isMember and
 * the sender isCrowd. The long-press listener is attached once in init and reads the stored
 * fields, so it follows the latest bindMessageWithUsers. Calling bindMessage alone leaves those
 * fields as they were.
 */
package com.dorveria.handshake.feature.groupchat.view.viewholder

import android.view.View
import android.widget.TextView
import com.hyphenate.chat.EMClient
import com.dorveria.handshake.R
import com.dorveria.handshake.boards.model.CaptainItem
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.RoleResolver
import com.dorveria.handshake.feature.maskedball.view.helper.SeatInfo
import com.dorveria.handshake.invitation.model.ChatMessageWrapper
import com.dorveria.handshake.model4.RadioMember
import com.dorveria.handshake.model4.RoomMember
import java.util.HashMap

class TxtMessageViewHolder(
    itemView: View,
    private val pageId: Int = 0
) : BaseViewHolder(itemView) {

    private val contentView: TextView? = findView<TextView>(R.id.tv_content)

    /**
     * Shared with the long-press listener. It is non-null only after a bind that met the role
     * condition.
     */
    private var senderName: String? = null

    private var isMutualFriend = false

    init {
        itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                // Returning false leaves the long press unconsumed, so other handlers can still
                // react when there is nothing to post.
                if (!isMutualFriend || senderName.isNullOrEmpty()) return false
                RxBus.post(SeatInfo(pageId, senderName ?: ""))
                return true
            }
        })
    }

    fun bindMessage(groupChatMessageTxt: ChatMessageWrapper) {
        contentView?.text = groupChatMessageTxt.text
    }

    fun bindMessageWithUsers(
        groupChatMessageTxt: ChatMessageWrapper,
        roomMemberMap: HashMap<String, RoomMember>?,
        radioMemberMap: HashMap<String, RadioMember>?,
        broadcastMemberMap: HashMap<String, CaptainItem>?
    ) {
        val sender = RoleResolver.createRoleUser(
            groupChatMessageTxt.message?.from,
            broadcastMemberMap,
            roomMemberMap,
            radioMemberMap
        )
        val client = EMClient.getInstance()
        val currentUser = RoleResolver.createRoleUser(
            client.currentUser, broadcastMemberMap,
            roomMemberMap, radioMemberMap
        )
        // Both resolved roles must be present and match. A null from RoleResolver makes this
        // false.
        isMutualFriend = currentUser?.isMember == true && sender?.isCrowd == true
        // The name is cleared whenever the condition fails, so a reused row cannot post a previous
        // sender's name.
        senderName = if (isMutualFriend) sender?.displayName else null
        bindMessage(groupChatMessageTxt)
    }
}

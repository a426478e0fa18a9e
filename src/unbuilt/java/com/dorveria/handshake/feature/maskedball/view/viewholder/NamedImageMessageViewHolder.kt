/*
 * Shows an image chat message together with its sender's name label. bind looks up the sender's
 * avatar URL, display name and role entity from the member, moved-member and role maps. It also
 * looks up the role entity of the logged-in EMClient user. It passes all of these to the parent
 * image holder's bind and then fills tv_name. The label text comes from resolveName rather than
 * getDisplayName, so a nickname found only in movedUserMap gets a suffix.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.TextView
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R
import com.dorveria.handshake.boards.model.CaptainItem as RoleInfo
import com.dorveria.handshake.tracking.SensorsEventParams as SaAppViewScreenHelper
import com.dorveria.handshake.feature.groupchat.view.viewholder.GroupChatTextViewHolder.Companion.getDisplayName
import com.dorveria.handshake.feature.groupchat.view.viewholder.GroupChatTextViewHolder as GroupChatMessageViewHolder
import com.dorveria.handshake.feature.maskedball.model.RoleResolver.createRoleUser as getUserToRoleInfoEntity
import com.dorveria.handshake.model4.RadioMember as Audience
import com.dorveria.handshake.model4.RoomMember as Participant

class NamedImageMessageViewHolder(
    itemView: View,
    itemType: Int,
    isCurrentUser: Boolean,
    saAppViewScreenHelper: SaAppViewScreenHelper
) : ChatMessageImageViewHolder(itemView, itemType, isCurrentUser, saAppViewScreenHelper, false, false) {

    private val tvName = findViewById<TextView>(R.id.tv_name)

    fun bind(emMessage: EMMessage, userMap: HashMap<String, Participant?>?, movedUserMap: HashMap<String, Audience?>?, roleUserMap: HashMap<String, RoleInfo>?, isHost: Boolean = false, userId: Long = 0L, previousMessageList: List<EMMessage>?, conversationId: String? = null, lastMessageId: String? = null) {
        val headImageUrl = GroupChatMessageViewHolder.getHeadImageUrl(emMessage.from, userMap, movedUserMap, roleUserMap)
        val name = getDisplayName(emMessage.from, userMap, movedUserMap)
        val userToRoleInfoEntity = getUserToRoleInfoEntity(emMessage.from, roleUserMap, userMap, movedUserMap)
        // The logged-in user's own role entity is resolved from the same maps and passed to
        // super.bind next to the sender's.
        val myUserToRoleInfoEntity = getUserToRoleInfoEntity(EMClient.getInstance().currentUser, roleUserMap, userMap, movedUserMap)
        super.bind(emMessage, headImageUrl, name, isHost, userId, previousMessageList, conversationId, lastMessageId, false, null, userToRoleInfoEntity, myUserToRoleInfoEntity)
        tvName?.apply {
            // The label is hidden only when the sender's role entity returns true from
            // isNameHidden(). A null entity keeps the label visible.
            visibility = if (userToRoleInfoEntity?.isNameHidden() == true) {
                View.GONE
            } else {
                View.VISIBLE
            }
            // The text is set even when the label is GONE.
            text = resolveName(emMessage.from, userMap, movedUserMap)
        }
    }

    private fun resolveName(data: String?, userMap: HashMap<String, Participant?>?, movedUserMap: HashMap<String, Audience?>?):
        String? {
        // A null or empty sender id yields no name, without touching either map.
        if (data.isNullOrEmpty()) return null
        return userMap?.get(data)?.nickname.takeIf { !it.isNullOrEmpty() }
            ?: movedUserMap?.get(data)?.nickname.let {
                if (it.isNullOrEmpty()) it else "$it（旁听）"
            }
    }
}

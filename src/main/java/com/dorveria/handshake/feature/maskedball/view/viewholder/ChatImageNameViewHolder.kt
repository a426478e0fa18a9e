/*
 * Shows another user's image in a room chat and adds a name label. bind resolves the sender's
 * display name and roles from the captain, member and radio member maps. It hands these and the
 * image list to updateView of the base image holder, then writes the sender's nickname into its
 * own name view.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.TextView
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R
import com.dorveria.handshake.boards.model.CaptainItem
import com.dorveria.handshake.feature.groupchat.view.viewholder.GroupChatTextViewHolder
import com.dorveria.handshake.feature.maskedball.model.RoleResolver
import com.dorveria.handshake.model4.RadioMember
import com.dorveria.handshake.model4.RoomMember
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * Another user's image in a voice room, with the sender's avatar and name; group_id and
 * channel_id are the room and topic the menu acts in.
 */
class ChatImageNameViewHolder(
    itemView: View,
    pageId: Int,
    fromSelf: Boolean,
    saAppViewScreenHelper: SensorsEventParams
) : ChatMessageImageViewHolder(itemView, pageId, fromSelf, saAppViewScreenHelper, false) {

    /**
     * Nullable, so a layout without tv_name simply shows no name.
     */
    private val nameView = findView(R.id.tv_name) as TextView?

    fun bind(
        message: EMMessage,
        memberMap: HashMap<String, RoomMember>?,
        radioMemberMap: HashMap<String, RadioMember>?,
        captainMap: HashMap<String, CaptainItem>?,
        group_id: String?,
        channel_id: String?,
        images: List<EMMessage>?
    ) {
        // fromRole is the sender and toRole is the current IM user; both are looked up in the same
        // three maps.
        updateView(message, GroupChatTextViewHolder.resolveName(message.from, memberMap, radioMemberMap, captainMap),
            nick = message.from,
            extraMessageList = images,
            imageUrlSelf = group_id,
            imageUrlOther = channel_id,
            fromRole = RoleResolver.createRoleUser(message.from, captainMap, memberMap, radioMemberMap),
            toRole = RoleResolver.createRoleUser(EMClient.getInstance().currentUser, captainMap, memberMap,
                radioMemberMap))
        // The nickname is looked up in room members first and radio members second; captainMap is
        // not used here. If neither map has the sender, the text is set to null.
        nameView?.text = memberMap?.get(message.from)?.userNickname ?: radioMemberMap?.get(message.from)?.userNickname
    }
}

/*
 * Shows the radio members of the room state as avatar rows. updateItems runs at construction and
 * builds one entry per non-null member, pairing each with the room state's current user id. A null
 * chatState or member list leaves the list empty.
 */
package com.dorveria.handshake.groupchat.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.RadioMember
import com.dorveria.handshake.common.adapter.BaseItemAdapter
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.feature.groupchat.view.viewholder.AvatarViewHolder
import com.dorveria.handshake.room.model.RoomState

class UserListAdapter(
    private val chatState: RoomState?,
    private val pageId: Int,
) : BaseItemAdapter<UserListAdapter.UserEntry, AvatarViewHolder>() {

    init {
        updateItems()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarViewHolder {
        val view = LayoutUtils.inflate3(R.layout.item_room_avatar, parent)
        return AvatarViewHolder(view, chatState, pageId)
    }

    override fun onBindViewHolder(viewHolder: AvatarViewHolder, position: Int) {
        val entry = getItem(position)
        viewHolder.bind(entry.userProfile, entry.alias)
    }

    override fun updateItems() {
        val result = mutableListOf<UserEntry>()
        chatState?.let { state ->
            state.crowdMembers?.radioMembers?.forEach { member ->
                if (member != null) {
                    // Every entry gets the same currentUserId value as its alias, read from the
                    // state during each updateItems call.
                    result.add(UserEntry(member, state.currentUserId))
                }
            }
        }
        items = result
    }

    class UserEntry(
        val userProfile: RadioMember,
        val alias: String?,
    ) : BaseItemAdapter.Item()
}

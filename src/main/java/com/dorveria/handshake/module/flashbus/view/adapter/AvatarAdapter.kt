/*
 * Keeps its own mutable list of avatars. removeAvatar and addAvatar report the exact position they
 * changed, so RecyclerView updates only that row. The view type is 0 only at position 0, and the
 * holder receives it as a first-item flag.
 */
package com.dorveria.handshake.module.flashbus.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.busapi.model.UserAvatar
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.feature.visitor.view.viewholder.VisitorAvatarViewHolder

/**
 * Overlapping row of rider avatars. It starts with the first six; the carousel then drops the
 * oldest and appends the next one from the list.
 */
internal class AvatarAdapter(userAvatars: List<UserAvatar>) : RecyclerView.Adapter<VisitorAvatarViewHolder>() {

    /**
     * A copied ArrayList, so the carousel's edits never touch the caller's list; it holds fewer
     * than six when fewer are given.
     */
    private val avatars = ArrayList(userAvatars.take(6))

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): VisitorAvatarViewHolder {
        val itemView = LayoutUtils.inflate(R.layout.item_visitor_live_room_avatar, viewGroup)
        return VisitorAvatarViewHolder(itemView, viewType == 0)
    }

    override fun onBindViewHolder(viewHolder: VisitorAvatarViewHolder, position: Int) {
        // A missing avatar URL is bound as an empty string.
        viewHolder.bindAvatar(avatars[position].avatar.orEmpty())
    }

    override fun getItemViewType(position: Int): Int = if (position == 0) 0 else -1

    override fun getItemCount(): Int = avatars.size

    fun removeAvatar() {
        // On an empty list this does nothing, so extra removals are harmless.
        if (avatars.isNotEmpty()) {
            avatars.removeAt(0)
            notifyItemRemoved(0)
        }
    }

    fun addAvatar(avatar: UserAvatar) {
        avatars.add(avatar)
        // After the add, the new avatar's index is size minus one; for example, five items become
        // six and index 5 is inserted.
        notifyItemInserted(avatars.size - 1)
    }
}

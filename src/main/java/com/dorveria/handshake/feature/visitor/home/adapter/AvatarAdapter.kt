/*
 * Recycler adapter that shows a list of avatar URL strings, each in the same item layout. Position
 * 0 gets view type 0 and every other position gets -1. The holder is told whether its type is 0,
 * so only the first avatar is built with that flag. Callers replace the whole list through
 * setAvatars or setItems.
 */
package com.dorveria.handshake.feature.visitor.home.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.visitor.view.viewholder.VisitorAvatarViewHolder

internal class AvatarAdapter : RecyclerView.Adapter<VisitorAvatarViewHolder>() {

    private val avatars = ArrayList<String>()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): VisitorAvatarViewHolder {
        val itemView = LayoutInflaterUtils.inflate(R.layout.item_visitor_live_room_avatar, viewGroup)
        return VisitorAvatarViewHolder(itemView, viewType == 0)
    }

    override fun onBindViewHolder(viewHolder: VisitorAvatarViewHolder, position: Int) {
        viewHolder.bindAvatar(avatars[position])
    }

    /**
     * The view type only carries the first-item flag into onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = if (position == 0) 0 else -1

    override fun getItemCount(): Int = avatars.size

    /**
     * Clearing before adding means a null argument leaves the list empty. notifyDataSetChanged
     * rebinds every row because no per-item change is computed.
     */
    fun setAvatars(avatarUrls: List<String>?) {
        avatars.clear()
        if (avatarUrls != null) {
            avatars.addAll(avatarUrls)
        }
        notifyDataSetChanged()
    }

    fun setItems(avatarUrls: List<String>?) {
        setAvatars(avatarUrls)
    }
}

/*
 * Shows room member avatars in a dialog list. setMembers replaces the whole list and redraws every
 * row, and each row hands its RoomMember to the holder's bindAvatar.
 */
package com.dorveria.handshake.chat.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.feature.studyroom.view.viewholder.StudyRoomImageViewHolder
import com.dorveria.handshake.model2.RoomMember

class MemberListAdapter : RecyclerView.Adapter<StudyRoomImageViewHolder>() {

    private var members: List<RoomMember>? = null

    fun setMembers(data: List<RoomMember>?) {
        this.members = data
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // A null list shows no rows.
        return members?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StudyRoomImageViewHolder {
        val view = LayoutUtils.inflate(R.layout.sr_member_in_dialog, parent)
        return StudyRoomImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: StudyRoomImageViewHolder, position: Int) {
        // getOrNull turns a stale position into a null member instead of throwing an exception.
        val member = members?.getOrNull(position)
        holder.bindAvatar(member)
    }
}

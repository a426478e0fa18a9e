/*
 * Shows one row per UserInfo. setNames replaces the list and redraws all rows, and each row passes
 * that user's avatar to bindImage.
 */
package com.dorveria.handshake.chat.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.feature.studyroom.view.viewholder.StudyRoomPhotoViewHolder
import com.dorveria.handshake.model2.UserInfo

class MemberNameAdapter : RecyclerView.Adapter<StudyRoomPhotoViewHolder>() {

    private var names: List<UserInfo>? = null

    fun setNames(data: List<UserInfo>?) {
        this.names = data
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // A null list shows no rows.
        return names?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StudyRoomPhotoViewHolder {
        val view = LayoutUtils.inflate(R.layout.sr_member_photo, parent)
        return StudyRoomPhotoViewHolder(view)
    }

    override fun onBindViewHolder(holder: StudyRoomPhotoViewHolder, position: Int) {
        // A position past the end yields a null avatar instead of throwing an exception.
        val avatar = names?.getOrNull(position)?.avatar
        holder.bindImage(avatar)
    }
}

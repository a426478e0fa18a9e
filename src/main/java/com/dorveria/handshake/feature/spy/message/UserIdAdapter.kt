/*
 * Shows one avatar photo per user from a list fixed at construction. A null list yields zero
 * items. Binding passes each user's avatar to the photo holder, or null when no user exists at
 * that position.
 */
package com.dorveria.handshake.feature.spy.message

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.spy.model.SpyUser
import com.dorveria.handshake.feature.studyroom.view.viewholder.StudyRoomPhotoViewHolder

class UserIdAdapter(private val userIds: List<SpyUser>?) : RecyclerView.Adapter<StudyRoomPhotoViewHolder>() {
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StudyRoomPhotoViewHolder {
        val view=LayoutInflaterUtils.inflate(R.layout.view_room_photo,parent)
        return StudyRoomPhotoViewHolder(view)
    }
    
    override fun onBindViewHolder(holder: StudyRoomPhotoViewHolder, position: Int) {
        val userId = userIds?.getOrNull(position)
        holder.bindImage(userId?.avatar)
    }
    
    override fun getItemCount(): Int = userIds?.size ?: 0
}

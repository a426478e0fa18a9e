/*
 * Binds study room rows from a shared StudyRoomList. Replace and append calls are forwarded to
 * that list, followed by a full refresh or a range insert. Each holder gets the constructor's page
 * id.
 */
package com.dorveria.handshake.chat.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.studyroom.cache.StudyRoomList
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.feature.studyroom.view.viewholder.StudyRoomViewHolder
import com.dorveria.handshake.model2.RoomListItem

/**
 * 自习室列表适配器
 */
class StudyRoomListAdapter(private val dataHelper: StudyRoomList, private val pageId: Int) : RecyclerView.Adapter<StudyRoomViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StudyRoomViewHolder {
        val view = LayoutUtils.inflate(R.layout.sr_photo_wrapper, parent)
        return StudyRoomViewHolder(view, pageId)
    }

    override fun onBindViewHolder(holder: StudyRoomViewHolder, position: Int) {
        holder.bindStudyRoom(dataHelper.getStudyRoom(position))
    }

    override fun getItemCount(): Int {
        // The count comes from the helper, so a null list shows nothing.
        return dataHelper.studyRooms?.size ?: 0
    }

    /**
     * 替换所有自习室数据
     */
    fun replaceStudyRooms(studyRoomList: List<RoomListItem>?) {
        dataHelper.setStudyRooms(studyRoomList)
        notifyDataSetChanged()
    }

    /**
     * 追加自习室数据
     */
    fun appendStudyRooms(studyRoomList: List<RoomListItem>) {
        // An empty append returns early, which avoids a zero-length insert notification.
        if (studyRoomList.isEmpty()) {
            return
        }
        // Read before appending so the insert starts at the old end: 20 rooms plus 10 new ones
        // gives an insert at 20 of length 10.
        val nRow = itemCount
        dataHelper.appendStudyRooms(studyRoomList)

        // 新数据从原有末尾之后插入
        notifyItemRangeInserted(nRow, studyRoomList.size)
    }

}

/*
 * Binds a topic row that contains a nested RecyclerView of rooms. The constructor wires an
 * optional shared view pool and a per-holder VisitorTopicRoomAdapter. bind converts the topic's
 * allowed rooms into ListenTopicRoom items and passes them, with the topic's timing and audience
 * limit, to that adapter.
 */
package com.dorveria.handshake.feature.visitor.view.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.visitor.VisitorViewUtils
import com.dorveria.handshake.feature.visitor.home.adapter.VisitorTopicRoomAdapter
import com.dorveria.handshake.feature.visitor.listen.ListenTopicRoom
import com.dorveria.handshake.model4.TopicInfo

internal class VisitorRoomListViewHolder constructor(
    itemView: View,
    pageId: Int,
    roomsPool: RecyclerView.RecycledViewPool?,
    roomType: Int
) : BaseViewHolder(itemView) {

    private val titleView: TextView = findViewById(R.id.tv_name)
    private val roomsView: RecyclerView = findViewById(R.id.rv_rooms)

    private val roomsAdapter = VisitorTopicRoomAdapter(pageId, roomType)

    init {
        // A shared pool lets the nested room lists in different rows reuse each other's recycled
        // item views; without one, each list keeps its own.
        roomsPool?.let { roomsView.setRecycledViewPool(it) }

        roomsView.adapter = roomsAdapter
    }

    fun bind(topicInfo: TopicInfo?, visitorState: Int?) {
        titleView.setTextColor(VisitorViewUtils.getVisitorColor(itemView.context, visitorState))
        titleView.text = topicInfo?.name

        val dateStarted = topicInfo?.dateStarted
        val dateNow = topicInfo?.dateNow
        val audienceNumLimit = topicInfo?.audienceNumLimit

        // This yields null when topicInfo or its allowedRooms is null, and otherwise a fresh
        // ArrayList of the mapped rooms. update is called in both cases, so rebinding to a null
        // topic still pushes null into the adapter.
        let {
            topicInfo ?: return@let null

            topicInfo.allowedRooms?.map {
                ListenTopicRoom(true).apply {
                    id = it.id
                    radioMemberCount = it.radioMemberCount
                    userAvatars = it.userAvatars
                    index = it.index
                }
            }?.let {
                ArrayList<ListenTopicRoom>(it)
            }
        }.let {
            roomsAdapter.update(
                dateStarted, dateNow, audienceNumLimit, it
            )
        }
    }
}

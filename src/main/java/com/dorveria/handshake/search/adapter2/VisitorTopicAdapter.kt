/*
 * Lists the rooms of one visitor topic as a header row with the topic name, followed by one row
 * per room. buildItems reads the current rooms, derives a minutes value and a member limit from
 * the first room, and turns every RoomStatus into a ListenTopicRoom row. Every room row is bound
 * with those same two shared values. setRooms only stores the list and buildItems does not notify,
 * so callers run buildItems and then a notify call before the rows show.
 */
package com.dorveria.handshake.search.adapter2

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.util2.DateUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.search.view.viewholder.HighlightTextVH
import com.dorveria.handshake.feature.visitor.listen.ListenTopicRoom
import com.dorveria.handshake.feature.visitor.view.viewholder.VisitorTopicRoomViewHolder
import com.dorveria.handshake.model4.RoomStatus
import kotlin.math.max

class VisitorTopicAdapter(
    rooms: List<RoomStatus>?,
    private val topicName: String?,
    private val pageId: Int
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Describes one row: topicName is set for the header and room is set for a room row.
     */
    private class VisitorItemInfo(
        val viewType: VisitorViewType,
        val topicName: String? = null,
        val room: ListenTopicRoom? = null
    )

    enum class VisitorViewType {
        TOPIC_NAME,
        ROOM
    }

    private var rooms: List<RoomStatus>? = rooms
    /**
     * Both this and memberCount come from the first room only and are shared by every room row.
     */
    private var remainingMinutes = 0
    private var memberCount = 0

    private val itemInfoList = mutableListOf<VisitorItemInfo>()

    fun setRooms(rooms: List<RoomStatus>?) {
        this.rooms = rooms
    }

    /**
     * Nothing calls this on construction, so itemInfoList stays empty until a caller runs it. For
     * example, a dateNow 1,530,000 ms after dateStarted gives 1,530,000 / 1000 / 60 = 25 minutes;
     * a negative gap clamps to 0, and an unparsable time counts as 0L.
     */
    fun buildItems() {
        // minutes between the first room's start time and its current time, 0 without rooms
        remainingMinutes = rooms?.firstOrNull()?.let {
            (DateUtils.parseIsoTimeNoMillis(it.dateNow) ?: 0L)
                .let { dateNow ->
                    (DateUtils.parseIsoTimeNoMillis(it.dateStarted) ?: 0L)
                        .let { dateStarted -> max(0, ((dateNow - dateStarted) / 1000 / 60).toInt()) }
                }
        } ?: 0
        // Without a first room, the limit stays at 0.
        memberCount = rooms?.firstOrNull()?.audienceNumLimit ?: 0

        itemInfoList.clear()
        // Rows appear only when both a topic name and at least one room exist; otherwise the list
        // is left empty, header included.
        if (topicName.isNullOrEmpty().not() && rooms.isNullOrEmpty().not()) {
            itemInfoList.add(
                VisitorItemInfo(
                    viewType = VisitorViewType.TOPIC_NAME,
                    topicName = topicName
                )
            )
            rooms?.forEach { room ->
                itemInfoList.add(
                    VisitorItemInfo(
                        viewType = VisitorViewType.ROOM,
                        room = ListenTopicRoom(isStarted = true).apply {
                            // Each row is built as already started and copies the id, radio member
                            // count, avatars and index from its RoomStatus.
                            setId(room.id)
                            setRadioMemberCount(room.radioMemberCount)
                            // Members without an avatar are dropped, and the rest go into a new
                            // ArrayList.
                            setUserAvatars(room.members.mapNotNull { it.userAvatar }.toCollection(arrayListOf()))
                            setIndex(room.index)
                        }
                    )
                )
            }
        }
    }

    override fun getItemCount(): Int = itemInfoList.size

    override fun getItemViewType(position: Int): Int =
        itemInfoList[position].viewType.ordinal

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val itemInfo = itemInfoList[position]
        when (itemInfo.viewType) {
            // The as? cast leaves a holder of another class unbound instead of throwing.
            VisitorViewType.TOPIC_NAME -> {
                (holder as? HighlightTextVH)?.setHighlightedText(itemInfo.topicName)
            }
            // itemCount includes the header row, so three rooms pass 4.
            VisitorViewType.ROOM -> {
                (holder as? VisitorTopicRoomViewHolder)?.bind(
                    itemInfo.room,
                    remainingMinutes,
                    memberCount,
                    itemCount
                )
            }
        }
    }

    /**
     * Unknown view types fall back to a plain LayoutViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        when (viewType) {
            VisitorViewType.TOPIC_NAME.ordinal -> {
                HighlightTextVH(
                    LayoutInflaterUtils.inflate3(
                        R.layout.item_visitor_topic_highlight_text,
                        parent
                    )
                )
            }
            VisitorViewType.ROOM.ordinal -> {
                VisitorTopicRoomViewHolder(
                    LayoutInflaterUtils.inflate3(
                        R.layout.item_visitor_topic_room,
                        parent
                    ),
                    pageId
                )
            }
            else -> LayoutViewHolder(parent)
        }
}

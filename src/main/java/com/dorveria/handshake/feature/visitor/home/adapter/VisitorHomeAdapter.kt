/*
 * Turns the visitor data held by VisitorRoomData into one flat list of ItemInfo rows, and shows
 * them in a RecyclerView. Each row is tagged with an ItemViewType whose ordinal is its view type.
 * refresh() rebuilds the list in a fixed order: the listening room, the blind-date section, public
 * rooms, then parlor and topic rooms. Chat rows appear only if all of those are empty, and an
 * EMPTY row appears if the list is still empty. onCreateViewHolder picks a layout and holder from
 * the ordinal, and onBindViewHolder passes the row's fields to that holder.
 */
package com.dorveria.handshake.feature.visitor.home.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.HomepageFeedParlorVH
import com.dorveria.handshake.feature.visitor.VisitorViewUtils
import com.dorveria.handshake.feature.visitor.model.VisitorInfo
import com.dorveria.handshake.feature.visitor.model.VisitorRoomData
import com.dorveria.handshake.feature.visitor.view.viewholder.ListenChannelBlindDateRoomViewHolder
import com.dorveria.handshake.feature.visitor.view.viewholder.ListenChannelPublicRoomViewHolder
import com.dorveria.handshake.feature.visitor.view.viewholder.VisitorAccessibleChatViewHolder
import com.dorveria.handshake.feature.visitor.view.viewholder.VisitorAccessibleListeningRoomViewHolder
import com.dorveria.handshake.feature.visitor.view.viewholder.VisitorAccessibleRoomEmptyViewHolder
import com.dorveria.handshake.feature.visitor.view.viewholder.VisitorMemberViewHolder
import com.dorveria.handshake.feature.visitor.view.viewholder.VisitorRoomListViewHolder
import com.dorveria.handshake.feature.visitor.view.viewholder.VisitorTitleViewHolder
import com.dorveria.handshake.model4.EventApplication
import com.dorveria.handshake.model4.PartyDetail
import com.dorveria.handshake.model4.RoomDetail2
import com.dorveria.handshake.model4.TopicDetail
import com.dorveria.handshake.model4.TopicInfo
import com.dorveria.handshake.model5.RoomInfo

class VisitorHomeAdapter(
    private val dataHelper: VisitorRoomData,
    private val pageId: Int,
    private val recycledViewPool: RecyclerView.RecycledViewPool?
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Ordinal of TOPIC_ROOM, a type rebuildItems never emits; it is handed to each
     * VisitorRoomListViewHolder together with recycledViewPool.
     */
    val topicRoomViewType: Int
        get() = ItemViewType.TOPIC_ROOM.ordinal

    /**
     * Replaced in full on each refresh; an adapter position indexes it directly.
     */
    private val items = ArrayList<ItemInfo>()

    /**
     * Must be called after dataHelper changes, since nothing else rebuilds items; the whole set is
     * reported changed because every row may have moved.
     */
    fun refresh() {
        rebuildItems()
        notifyDataSetChanged()
    }

    private fun rebuildItems() {
        items.clear()
        // Running row counter that feeds VisitorViewUtils.getColorIndex, so colors continue from
        // the public-room section into the parlor/topic section.
        var n = 0
        val r = dataHelper.listeningTopic
        // The listening-room row is added only when the topic exists and has a non-null, non-empty
        // id.
        if (r != null && !r.id.isNullOrEmpty()) {
            items.add(ItemInfo(ItemViewType.LISTENING_ROOM, listenListeningTopic = r))
        }
        val bl = dataHelper.getBlindDateVisitors()
        // A title row comes first, then one row per visitor; blindDateRoomsPosition is the index
        // within this list, not the adapter position.
        if (!bl.isNullOrEmpty()) {
            items.add(ItemInfo(ItemViewType.MODULE_TITLE, moduleTitle = "递爪恋爱池", moduleIcon = R.drawable.ic_visitor_module_title))
            for ((i,item) in bl.withIndex()) {
                items.add(
                    ItemInfo(
                        ItemViewType.BLIND_DATE_ROOM,
                        blindDateRoom = item, blindDateRoomsPosition = i
                    )
                )
            }
        }
        val ol = dataHelper.publicRoomList
        // Public-room rows go into a separate list before being appended; n comes back as the
        // number of public rooms added. For example, 3 rooms use color indices from 0, 1 and 2,
        // and the next section starts at 3.
        val itemsLocal = ArrayList<ItemInfo>()
        if (ol != null) {
            n = addPublicRoomItems(ol, n, itemsLocal)
        }
        if (!itemsLocal.isNullOrEmpty()) {
            items.addAll(itemsLocal)
        }

        val tl = dataHelper.roomList
        val lt = dataHelper.laterTopic
        val il = dataHelper.parlorList
        val itemsLocal2 = ArrayList<ItemInfo>()
        // Parlor, topic and later-topic rows are built starting from n; the updated count returned
        // by the call is not kept here.
        addParlorAndTopicItems(n, tl, lt, il, itemsLocal2)
        if (!itemsLocal2.isNullOrEmpty()) {
            items.addAll(itemsLocal2)
        }

        // Chat rows are a fallback, used only when no room row of any kind was produced above.
        if (items.isEmpty()) {
            val cl = dataHelper.chatList?.let { buildChatItems(it) }
            if (!cl.isNullOrEmpty()) {
                items.addAll(cl)
            }
        }

        // Guarantees at least one row, so the page shows the empty-state holder instead of a blank
        // list.
        if (items.isEmpty()) {
            items.add(ItemInfo(ItemViewType.EMPTY))
        }
    }

    /**
     * Returns null for an empty list; otherwise it returns an intro row followed by one CHAT row
     * per entry, colored by that entry's own index starting at 0.
     */
    private fun buildChatItems(list: List<EventApplication>): List<ItemInfo>? {
        if (list.isNullOrEmpty()) {
            return null
        }
        val items = ArrayList<ItemInfo>()
        items.add(ItemInfo(ItemViewType.CHAT_INTRO))
        list.forEachIndexed { index, chat ->
            items.add(
                ItemInfo(
                    ItemViewType.CHAT, chat = chat, colorIndex = VisitorViewUtils.getColorIndex(index)
                )
            )
        }
        return items
    }

    /**
     * Adds one section title if any of the three lists is non-empty, then adds parlor rows, topic
     * rows and later-topic rows in that order. Each row takes the color for the current n before n
     * is incremented. For example, with startNumber 3, two parlors and one topic, the colors come
     * from 3, 4 and 5, and the method returns 6. If all three lists are empty, it adds nothing and
     * returns startNumber.
     */
    private fun addParlorAndTopicItems(
        startNumber: Int,
        tl: List<TopicInfo>?,
        lt: List<TopicDetail>?,
        il: List<RoomInfo>?,
        items: ArrayList<ItemInfo>,
    ): Int {
        var n = startNumber
        if (tl.isNullOrEmpty() && lt.isNullOrEmpty() && il.isNullOrEmpty()) {
            return n
        }
        items.add(ItemInfo(ItemViewType.MODULE_TITLE, moduleTitle = "旁听房间", moduleIcon = null))
        if (!il.isNullOrEmpty()) {
            for (e in il!!.withIndex()) {
                items.add(
                    ItemInfo(
                        ItemViewType.PARLOR_ROOM,
                        colorIndex = VisitorViewUtils.getColorIndex(n),
                        recommendedHotTopic = e.value
                    )
                )
                n++
            }
        }
        if (!tl.isNullOrEmpty()) {
            for (e2 in tl!!.withIndex()) {
                items.add(
                    ItemInfo(
                        ItemViewType.TOPIC,
                        listenTopicRooms = e2.value,
                        colorIndex = VisitorViewUtils.getColorIndex(n)
                    )
                )
                n++
            }
        }
        if (!lt.isNullOrEmpty()) {
            for (e3 in lt!!.withIndex()) {
                items.add(
                    ItemInfo(
                        ItemViewType.LATER_TOPIC,
                        listenLaterTopic = e3.value,
                        colorIndex = VisitorViewUtils.getColorIndex(n)
                    )
                )
                n++
            }
        }
        return n
    }

    /**
     * Adds a title and one PUBLIC_ROOM row per party. A row is marked subscribed only when the
     * party has not started and dataHelper reports a calendar event for its id. Once a party has
     * started, subscribed is false and the calendar is not checked.
     */
    private fun addPublicRoomItems(
        ol: List<PartyDetail>?,
        startNumber: Int,
        items: ArrayList<ItemInfo>
    ): Int {
        var n = startNumber
        if (ol.isNullOrEmpty()) {
            return startNumber
        }
        items.add(ItemInfo(ItemViewType.MODULE_TITLE, moduleTitle = "公开房间", moduleIcon = null))
        for (e in ol!!.withIndex()) {
            items.add(
                ItemInfo(
                    ItemViewType.PUBLIC_ROOM,
                    listenOpenTopic = e.value,
                    colorIndex = VisitorViewUtils.getColorIndex(n),
                    subscribed = !e.value.isStarted && dataHelper.hasTopicCalendarEvent(e.value.id)
                )
            )
            n++
        }
        return n
    }

    override fun getItemCount(): Int = items.size

    /**
     * The enum ordinal serves as the view type, so onCreateViewHolder must decode it with the same
     * ordinals.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].itemViewType.ordinal
    }

    /**
     * Blind-date rows take 1 span and every other row takes 2. In a two-span grid, this places
     * blind-date cards side by side and gives every other row the full width.
     */
    fun getSpanSize(position: Int): Int {
        val type = getItemViewType(position)
        if (type == ItemViewType.BLIND_DATE_ROOM.ordinal) {
            return 1
        } else {
            return 2
        }
    }

    /**
     * Maps each ordinal to a layout and holder; LATER_TOPIC rows use the member layout and holder.
     * Types with no branch here, such as TOPIC_ROOM, fall to the last case.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            ItemViewType.LISTENING_ROOM.ordinal -> {
                val v = LayoutInflaterUtils.inflate(R.layout.item_visitor_accessible_listening_room, parent)
                VisitorAccessibleListeningRoomViewHolder(v)
            }
            ItemViewType.TOPIC.ordinal -> {
                val v = LayoutInflaterUtils.inflate(R.layout.item_visitor_room_list, parent)
                VisitorRoomListViewHolder(v, pageId, recycledViewPool, topicRoomViewType)
            }
            ItemViewType.PARLOR_ROOM.ordinal -> {
                val v = LayoutInflaterUtils.inflate(R.layout.item_visitor_home_parlor, parent)
                HomepageFeedParlorVH(v, pageId)
            }
            ItemViewType.PUBLIC_ROOM.ordinal -> {
                val v = LayoutInflaterUtils.inflate(R.layout.item_listen_channel_public_room, parent)
                ListenChannelPublicRoomViewHolder(v, pageId)
            }
            ItemViewType.LATER_TOPIC.ordinal -> {
                val v = LayoutInflaterUtils.inflate(R.layout.item_visitor_member, parent)
                VisitorMemberViewHolder(v)
            }
            ItemViewType.MODULE_TITLE.ordinal -> {
                val v = LayoutInflaterUtils.inflate(R.layout.item_visitor_title, parent)
                VisitorTitleViewHolder(v)
            }
            ItemViewType.CHAT_INTRO.ordinal -> {
                val v = LayoutInflaterUtils.inflate(R.layout.item_visitor_chat_intro, parent)
                LayoutViewHolder(v)
            }
            ItemViewType.CHAT.ordinal -> {
                val v = LayoutInflaterUtils.inflate(R.layout.item_visitor_accessible_chat, parent)
                VisitorAccessibleChatViewHolder(v)
            }
            ItemViewType.EMPTY.ordinal -> {
                val v = LayoutInflaterUtils.inflate(R.layout.item_visitor_accessible_room_empty, parent)
                VisitorAccessibleRoomEmptyViewHolder(v, pageId)
            }
            ItemViewType.BLIND_DATE_ROOM.ordinal -> {
                val v = LayoutInflaterUtils.inflate(R.layout.item_listen_channel_blind_date_room, parent)
                ListenChannelBlindDateRoomViewHolder(v, pageId)
            }
            else -> LayoutViewHolder(parent)
        }
    }

    /**
     * An out-of-range position binds nothing. Each branch binds only if the holder has the
     * expected class, so a mismatched holder is left as it is. EMPTY and CHAT_INTRO rows have no
     * data to bind.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = items.getOrNull(position) ?: return
        when (item.itemViewType) {
            ItemViewType.LISTENING_ROOM -> {
                if (holder is VisitorAccessibleListeningRoomViewHolder) {
                    holder.bindData(item.listenListeningTopic)
                }
            }
            ItemViewType.TOPIC -> {
                if (holder is VisitorRoomListViewHolder) {
                    holder.bind(item.listenTopicRooms, item.colorIndex)
                }
            }
            ItemViewType.PARLOR_ROOM -> {
                if (holder is HomepageFeedParlorVH) {
                    holder.bind(item.recommendedHotTopic, item.colorIndex)
                }
            }
            ItemViewType.LATER_TOPIC -> {
                if (holder is VisitorMemberViewHolder) {
                    holder.bind(item.listenLaterTopic, item.colorIndex)
                }
            }
            ItemViewType.PUBLIC_ROOM -> {
                if (holder is ListenChannelPublicRoomViewHolder) {
                    holder.bindData(item.listenOpenTopic, item.colorIndex, item.subscribed)
                }
            }
            ItemViewType.MODULE_TITLE -> {
                if (holder is VisitorTitleViewHolder) {
                    holder.bind(item.moduleTitle, item.moduleIcon)
                }
            }
            ItemViewType.CHAT -> {
                if (holder is VisitorAccessibleChatViewHolder) {
                    holder.bindData(item.chat, item.colorIndex)
                }
            }
            ItemViewType.BLIND_DATE_ROOM -> {
                if (holder is ListenChannelBlindDateRoomViewHolder) {
                    holder.bindData(item.blindDateRoom, item.blindDateRoomsPosition)
                }
            }
            else -> Unit
        }
    }

    /**
     * One list row; only the fields its itemViewType reads are set, and the rest stay null.
     */
    private data class ItemInfo(
        val itemViewType: ItemViewType,
        val listenListeningTopic: RoomDetail2? = null,
        val listenOpenTopic: PartyDetail? = null,
        val listenTopicRooms: TopicInfo? = null,
        val listenLaterTopic: TopicDetail? = null,
        val chat: EventApplication? = null,
        val colorIndex: Int? = null,
        val moduleTitle: String? = null,
        val moduleIcon: Int? = null,
        val subscribed: Boolean? = null,
        val blindDateRoom: VisitorInfo? = null,
        val blindDateRoomsPosition: Int? = null,
        val recommendedHotTopic: RoomInfo? = null,
    )

    /**
     * Ordinals are the view type values, so reordering these constants changes the value of every
     * type, including topicRoomViewType.
     */
    enum class ItemViewType {
        LISTENING_ROOM, TOPIC_ROOM, TOPIC, LATER_TOPIC, PUBLIC_ROOM, PARLOR_ROOM, MODULE_TITLE, EMPTY, CHAT, CHAT_INTRO, BLIND_DATE_ROOM
    }
}

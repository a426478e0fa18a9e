/*
 * Builds a RecyclerView list whose first row is inflated from
 * item_check_show_my_joined_topic_to_friends, followed by one row per topic in the supplied
 * ListModel. updateItems turns the data into JoinedTopicItem entries tagged with a view type and
 * stores them in the base adapter's items. The type's ordinal then drives both onCreateViewHolder
 * and onBindViewHolder. The init block fills items at construction, so the list always holds at
 * least the first row, even when topics is null.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseItemAdapter
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.friends.model.FriendsTopic
import com.dorveria.handshake.feature.maskedball.view.viewholder.CheckShowMyJoinedTopicsViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.FriendJoinedTopicViewHolder

class JoinedTopicsAdapter(
        private var topics: ListModel<FriendsTopic>?,
        private var pageId: Int
) : BaseItemAdapter<JoinedTopicsAdapter.JoinedTopicItem,BaseViewHolder>() {

    init {
        // Runs at construction, so items is populated before any binding; with null topics the
        // list holds only the first row.
        updateItems()
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when(JoinedTopicsViewType.fromOrdinal(holder.itemViewType)){
            // The first row receives true when there are no topics (null ListModel, null dataList
            // or an empty list), plus pageId.
            JoinedTopicsViewType.CHECK_SHOW_MY_JOINED_TOPIC_TO_FRIENDS->{
                (holder as? CheckShowMyJoinedTopicsViewHolder)?.bind(topics?.dataList.isNullOrEmpty(),pageId)
            }
            // The topic comes from items at the same position, and the flag is true only for the
            // final row; e.g. with 3 topics, items has 4 entries and only position 3 is marked
            // last.
            JoinedTopicsViewType.FRIENDS_JOINED_TOPICS->{
                (holder as? FriendJoinedTopicViewHolder)?.bind(items[position].topic,position == items.size-1)
            }

            else -> {}
        }
    }

    /**
     * Reads the current topics field; the first entry carries no topic, which is why
     * JoinedTopicItem.topic is nullable.
     */
    override fun updateItems() {
        val newItems = ArrayList<JoinedTopicItem>()
        newItems.add(JoinedTopicItem(JoinedTopicsViewType.CHECK_SHOW_MY_JOINED_TOPIC_TO_FRIENDS,null))
        topics?.dataList?.forEach {
            newItems.add(JoinedTopicItem(JoinedTopicsViewType.FRIENDS_JOINED_TOPICS,it))
        }
        // Replaces the whole list in one assignment rather than mutating the old one.
        items = newItems
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        when (JoinedTopicsViewType.fromOrdinal(viewType)) {
            JoinedTopicsViewType.CHECK_SHOW_MY_JOINED_TOPIC_TO_FRIENDS -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_check_show_my_joined_topic_to_friends, parent)
                return CheckShowMyJoinedTopicsViewHolder(view)
            }
            JoinedTopicsViewType.FRIENDS_JOINED_TOPICS -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_friend_joined_topic,parent)
                return FriendJoinedTopicViewHolder(view,pageId)
            }
            else -> {}
        }
        // Any view type that fromOrdinal cannot map falls through to a LayoutViewHolder wrapping
        // the parent.
        return LayoutViewHolder(parent)
    }

    enum class JoinedTopicsViewType{
        CHECK_SHOW_MY_JOINED_TOPIC_TO_FRIENDS,
        FRIENDS_JOINED_TOPICS,
        ;
        companion object {
            fun fromOrdinal(ordinal: Int) : JoinedTopicsViewType? {
                // Returns null for out-of-range values instead of throwing; e.g. ordinal 2 gives
                // null because only two constants exist.
                return if (ordinal < 0 || ordinal >= values().size) null else values()[ordinal]
            }
        }

    }

    /**
     * The enum is kept private and exposed only as its ordinal through getViewType, which
     * fromOrdinal maps back.
     */
    class JoinedTopicItem(private val itemViewType: JoinedTopicsViewType,val topic: FriendsTopic?): Item(){
        override fun getViewType(): Int {
            return itemViewType.ordinal
        }
    }
}

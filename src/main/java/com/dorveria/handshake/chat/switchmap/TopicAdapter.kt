/*
 * Builds the rows of an event's member list: an optional header with the event and its total
 * member count, one row for each loaded member and, once paging has finished, a trailing row that
 * counts members not listed. updateItems computes the TopicItem list from the two constructor
 * values and stores it in the base adapter's items, and init calls it once. The TopicType ordinal
 * is the view type, and fromOrdinal maps it back in onCreateViewHolder and onBindViewHolder to
 * choose and fill the holder.
 */
package com.dorveria.handshake.chat.switchmap

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.EventDetail
import com.dorveria.handshake.model4.UserInfo
import com.dorveria.handshake.common.adapter.BaseItemAdapter
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.MatchMemberViewHolder
import com.dorveria.handshake.partyroom.detail.PagedMemberList
import com.dorveria.handshake.blinddate.viewholder.HiddenCountViewHolder
import com.dorveria.handshake.blinddate.viewholder.SignInStatusViewHolder

class TopicAdapter(
        private val topic: EventDetail?,
        private val topicData: PagedMemberList?)
    : BaseItemAdapter<TopicAdapter.TopicItem, BaseViewHolder>() {

    /**
     * Each type fills only its own fields and leaves the rest null: TOPIC_INFO sets topic and
     * memberCount, TOPIC_SIGNED_MEMBER sets member, and TOPIC_INVISIBLE_MEMBER sets
     * invisibleCount.
     */
    class TopicItem constructor(
            private val itemViewType: TopicAdapter.TopicType,
            private val topic: EventDetail? = null,
            private val memberCount: Int? = null,
            private val member: UserInfo? = null,
            private val invisibleCount: Int? = null
    ) : BaseItemAdapter.Item() {
        override fun getViewType(): Int {
            return itemViewType.ordinal
        }

        fun getInvisibleCount(): Int? {
            return invisibleCount
        }

        fun getMember(): UserInfo? {
            return member
        }

        fun getTopic(): EventDetail? {
            return topic
        }

        @Suppress("MemberVisibilityCanBePrivate")
        fun getMemberCount(): Int? {
            return memberCount
        }
    }

    enum class TopicType {

        TOPIC_INFO, TOPIC_SIGNED_MEMBER, TOPIC_INVISIBLE_MEMBER;

        companion object {
            /**
             * Out-of-range ordinals yield null, which onCreateViewHolder turns into a
             * LayoutViewHolder and onBindViewHolder ignores.
             */
            fun fromOrdinal(typeOrdinal: Int): TopicType? {
                val all = TopicType.values()
                val length = all.size
                return if (typeOrdinal < 0 || length <= typeOrdinal) {
                    null
                } else {
                    all[typeOrdinal]
                }

            }
        }
    }

    init {
        updateItems()
    }

    override fun updateItems() {
        val items = mutableListOf<TopicItem>()
        if (topic != null) {
            // The header's count is topicData's totalCount, or null when there is no member data.
            items.add(TopicItem(TopicType.TOPIC_INFO, topic, topicData?.totalCount))
        }
        if (topicData != null) {
            // Null entries in the member page are dropped, so there can be fewer member rows than
            // data.size.
            topicData.data?.forEach {
                if (it != null) {
                    items.add(TopicItem(TopicType.TOPIC_SIGNED_MEMBER, member = it))
                }
            }
            // Only an explicit false adds the trailing row; a null hasMore is treated like more
            // pages remaining.
            if (topicData.hasMore == false) {
                // Subtracts data.size, null entries included; for example, totalCount 12 with 10
                // loaded gives 2 and adds the row, while a null totalCount gives 0 minus 10 and
                // adds none.
                val hiddenCount = (topicData.totalCount ?: 0) - (topicData.data?.size ?: 0)
                // 最后一个
                if (hiddenCount > 0) {
                    items.add(TopicItem(TopicType.TOPIC_INVISIBLE_MEMBER, invisibleCount = hiddenCount))
                }
            }
        }
        this.items = items
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        when (TopicType.fromOrdinal(viewType)) {
            TopicType.TOPIC_INFO -> return SignInStatusViewHolder(LayoutUtils.inflate3(R.layout.item_blind_sign_in_status, parent))
            TopicType.TOPIC_SIGNED_MEMBER -> return MatchMemberViewHolder(LayoutUtils.inflate3(R.layout.item_group_signed_member, parent))
            TopicType.TOPIC_INVISIBLE_MEMBER -> return HiddenCountViewHolder(LayoutUtils.inflate3(R.layout.item_group_member_invisible, parent))
            else -> return LayoutViewHolder(parent)
        }
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val type = TopicType.fromOrdinal(viewHolder.itemViewType)
        val item = getItem(position)
        when (type) {
            TopicType.TOPIC_INFO ->
                (viewHolder as? SignInStatusViewHolder)?.bind(
                        item.getTopic(),
                        item.getMemberCount()
                )
            // The !! relies on updateItems creating this type only with a non-null member;
            // TOPIC_INVISIBLE_MEMBER likewise always carries a positive count.
            TopicType.TOPIC_SIGNED_MEMBER ->
                (viewHolder as? MatchMemberViewHolder)?.bind(
                        item.getMember()!!,
                        false,
                        false
                )
            TopicType.TOPIC_INVISIBLE_MEMBER ->
                (viewHolder as? HiddenCountViewHolder)?.bindHiddenCount(
                        item.getInvisibleCount()!!
                )
            else -> Unit
        }
    }
}

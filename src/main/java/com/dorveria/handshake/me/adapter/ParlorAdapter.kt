/*
 * Turns one nullable parlors response into a flat list of rows and shows them in a RecyclerView.
 * The rows are a stats header, a titled block of in-progress topic rows and a titled block of
 * parlor card rows. `updateItems` builds the list once from the constructor and stores it in the
 * base adapter's `items`. Each row's view type is an `ItemType` ordinal. `onCreateViewHolder`
 * turns that ordinal into a layout and holder, and `onBindViewHolder` feeds the holder the row's
 * topic, card or the response's stats. `columnCount` is passed through to the topic and card
 * holders.
 */
package com.dorveria.handshake.me.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.ParlorInfo
import com.dorveria.handshake.model4.RoomSessionInfo
import com.dorveria.handshake.common.adapter.BaseItemAdapter
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.square.view.viewholder.AssociateApplicationViewHolder as MyParlorDoingTopicViewHolder
import com.dorveria.handshake.feature.me.view.viewholder.MyParlorListCardViewHolder
import com.dorveria.handshake.feature.me.view.viewholder.ParlorTitleViewHolder
import com.dorveria.handshake.feature.me.view.viewholder.PersonalStatsViewHolder
import com.dorveria.handshake.api.response.parlor.ParlorsResponse

class ParlorAdapter(private val parlorInfo: ParlorsResponse?, private val columnCount: Int) :
    BaseItemAdapter<ParlorAdapter.ParlorItem, BaseViewHolder>() {

    /**
     * Each ordinal is used as the RecyclerView view type, both when creating holders and when
     * comparing neighbouring rows, so reordering these constants changes every view type.
     */
    enum class ItemType {
        PARLOR_BASIC_INFO, // 我的客厅信息
        PARLOR_DOING_TITLE_TEXT, // 正在进行中的话题 title
        PARLOR_DOING_LIST, // 正在进行中话题的list
        MY_PARLOR_TITLE_TEXT, // 我的客厅 title
        MY_PARLOR_LIST; // 我的客厅 list

        companion object {
            /**
             * Out-of-range values map to null rather than throwing: -1 or 5 give null, and 0 gives
             * PARLOR_BASIC_INFO.
             */
            fun fromOrdinal(ordinal: Int): ItemType? {
                val values = values()
                return if (ordinal < 0 || values.size <= ordinal) null else values[ordinal]
            }
        }
    }

    init {
        // The row list is built at construction from the fixed `parlorInfo`, so a null response
        // leaves the adapter with no rows.
        updateItems()
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The `as?` casts skip binding silently if a holder's class does not match its view type.
        // For topic rows, the `itemCount - 1` and `0` checks run first so that `getItem` is never
        // asked for a position outside the list. With rows [stats, title, topicA, topicB, myTitle,
        // card], topicA gets false then true, and topicB gets true then false.
        when (ItemType.fromOrdinal(holder.itemViewType)) {
            ItemType.PARLOR_BASIC_INFO -> {
                (holder as? PersonalStatsViewHolder)?.bindStats(parlorInfo?.parlorsStatics)
            }
            // The first and last flags mark the edges of the topic rows, taken from the view
            // types of the neighbouring rows.
            ItemType.PARLOR_DOING_LIST -> {
                (holder as? MyParlorDoingTopicViewHolder)?.updateView(
                    getItem(position).topic,
                    position == itemCount - 1 || getItem(position + 1).getViewType() != ItemType.PARLOR_DOING_LIST.ordinal,
                    position == 0 || getItem(position - 1).getViewType() != ItemType.PARLOR_DOING_LIST.ordinal,
                    columnCount
                )
            }
            // The second argument is false only when `myParlorsTopic` exists but is empty. When
            // the topic list is null or has entries, it is true.
            ItemType.MY_PARLOR_LIST -> {
                (holder as? MyParlorListCardViewHolder)?.updateView(
                    getItem(
                        position
                    ).card,
                    !(parlorInfo?.myParlorsTopic != null && parlorInfo?.myParlorsTopic?.size == 0),
                    position
                )
            }
            // Both title types share one holder class and one layout, and only the fixed text
            // passed here tells them apart.
            ItemType.PARLOR_DOING_TITLE_TEXT -> {
                (holder as? ParlorTitleViewHolder)?.setTitle("\u8fdb\u884c\u4e2d")
            }
            ItemType.MY_PARLOR_TITLE_TEXT -> {
                (holder as? ParlorTitleViewHolder)?.setTitle("\u6211\u7684\u5ba2\u5385")
            }
            // An unknown view type is left unbound, matching the plain `LayoutViewHolder` that
            // `onCreateViewHolder` makes for it.
            null -> {}
        }
    }

    /**
     * Rows are appended in a fixed order: stats, in-progress title and topics, then my-parlor
     * title and cards. A section is left out when its list is null or empty.
     */
    public override fun updateItems() {
        val tmpItems = mutableListOf<ParlorItem>()
        // The stats row depends on `parlorsList`, not on the topics. Inside `let` the response is
        // non-null, so only the list size decides.
        parlorInfo?.parlorsList?.let {
            if (parlorInfo == null || it.size != 0) {
                tmpItems.add(
                    ParlorItem(
                        ItemType.PARLOR_BASIC_INFO,
                        null, null
                    )
                )
            }
        }
        // The title is added only with at least one topic, so the in-progress section never shows
        // as a bare heading.
        parlorInfo?.myParlorsTopic?.let {
            if (parlorInfo == null || it.size != 0) {
                tmpItems.add(
                    ParlorItem(
                        ItemType.PARLOR_DOING_TITLE_TEXT,
                        null, null
                    )
                )
                parlorInfo?.myParlorsTopic?.forEach { topic ->
                    tmpItems.add(
                        ParlorItem(
                            ItemType.PARLOR_DOING_LIST,
                            topic, null
                        )
                    )
                }
            }
        }
        // The same `parlorsList` condition as the stats row gates this block, so the stats row and
        // the card section appear or vanish together.
        parlorInfo?.parlorsList?.let {
            if (parlorInfo == null || it.size != 0) {
                tmpItems.add(
                    ParlorItem(
                        ItemType.MY_PARLOR_TITLE_TEXT,
                        null, null
                    )
                )
                parlorInfo?.parlorsList?.forEach { card ->
                    tmpItems.add(
                        ParlorItem(
                            ItemType.MY_PARLOR_LIST,
                            null, card
                        )
                    )
                }
            }
        }
        // Assigning once at the end means `items` only ever receives the finished list, never a
        // half-built one.
        this.items = tmpItems
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Unknown view types fall back to a `LayoutViewHolder` built from the parent.
        return when (ItemType.fromOrdinal(viewType)) {
            ItemType.PARLOR_BASIC_INFO -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_my_parlor_personal_stats, parent)
                return PersonalStatsViewHolder(view)
            }
            ItemType.PARLOR_DOING_LIST -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_my_parlor_doing_topic, parent)
                return MyParlorDoingTopicViewHolder(view)
            }
            ItemType.MY_PARLOR_LIST -> {
                val view = LayoutInflaterUtils.inflate(R.layout.my_parlor_card, parent)
                return MyParlorListCardViewHolder(view, columnCount)
            }
            ItemType.PARLOR_DOING_TITLE_TEXT,
            ItemType.MY_PARLOR_TITLE_TEXT -> {
                val view = LayoutInflaterUtils.inflate(R.layout.parlot_doing_title, parent)
                return ParlorTitleViewHolder(view)
            }
            else -> LayoutViewHolder(parent)
        }
    }

    /**
     * Topic rows carry only `topic`, card rows carry only `card`, and header and title rows carry
     * neither.
     */
    class ParlorItem(
        private val itemViewType: ItemType,
        val topic: RoomSessionInfo?,
        val card: ParlorInfo?
    ) : BaseItemAdapter.Item() {

        /**
         * This ordinal is what `onBindViewHolder` compares against neighbouring rows, so it must
         * stay an `ItemType` ordinal.
         */
        override fun getViewType(): Int {
                return itemViewType.ordinal
            }

    }

}

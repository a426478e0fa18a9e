/*
 * Builds a flat row list for a party page from DoingPartyData and renders it with three holder
 * types chosen by each row's ItemType ordinal. updateItems lays out a count header, then a titled
 * section of ongoing parties and a titled section of ended ones. Both onCreateViewHolder and
 * onBindViewHolder map the view type back through ItemType.fromOrdinal.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.RoomSessionInfo
import com.dorveria.handshake.common.adapter.BaseItemAdapter
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.maskedball.model.datahelper.DoingPartyData
import com.dorveria.handshake.feature.maskedball.view.viewholder.MyGoodMomentAndCollectionListViewHolder
import com.dorveria.handshake.feature.me.view.viewholder.PersonalCenterMyMaskedBallItemViewHolder as MyMaskedBallItemViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallLabelViewHolder as TextViewHolder

class MyPartyAdapter(
        private val dataHelper: DoingPartyData?,
        private val spanCount: Int
) : BaseItemAdapter<MyPartyAdapter.ItemInfo, BaseViewHolder>() {

    init {
        // Runs in init so the rows exist before the RecyclerView first asks for them. After that,
        // the rows reflect dataHelper only as of the last updateItems call.
        updateItems()
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // fromOrdinal returns null for an unknown type, which falls to the empty branch. isFirst
        // scans every earlier row, so only the first party on the whole list is first: with rows
        // [header, title, A, title, B], A at position 2 gets true and B at 4 gets false.
        when (ItemType.fromOrdinal(holder.itemViewType)) {
            ItemType.MY_PARTY_LIST_TITLE -> {
                (holder as? TextViewHolder)?.bindText(getItem(position).title)
            }
            // The flags tell the holder whether this row is the last one in the adapter or the
            // first party row.
            ItemType.MY_PARTY -> {
                (holder as? MyMaskedBallItemViewHolder)?.updateView(getItem(position).party, spanCount, isFirst = (0 until position).none { getItem(it).getViewType() == ItemType.MY_PARTY.ordinal }, isLast = position == itemCount - 1)
            }
            ItemType.MY_GOOD_MOMENT_AND_COLLECTION_LIST -> {
                (holder as? MyGoodMomentAndCollectionListViewHolder)?.updateView(getItem(position).count)
            }
            else -> {}
        }
    }

    override fun updateItems() {
        val items: MutableList<ItemInfo> = mutableListOf<ItemInfo>().apply {
            // The count header is always row 0. The !! throws if dataHelper or its index is null,
            // so a non-null helper with index set is a precondition.
            add(ItemInfo(ItemType.MY_GOOD_MOMENT_AND_COLLECTION_LIST, count = dataHelper?.index!!))

            // A section is left out entirely when its list is null or empty. Example: two ongoing
            // parties and no ended ones give four rows: the header, a title and two party rows.
            var doingList = dataHelper?.doingPartyList
            if (doingList != null && doingList.isNotEmpty()) {
                add(ItemInfo(ItemType.MY_PARTY_LIST_TITLE, null, title = "进行中"))
                dataHelper?.doingPartyList?.forEach {
                    add(ItemInfo(ItemType.MY_PARTY, party = it))
                }
            }

            var endedList = dataHelper?.dataList
            if (endedList != null && endedList.isNotEmpty()) {
                add(ItemInfo(ItemType.MY_PARTY_LIST_TITLE, null, title = "已结束"))
                dataHelper?.dataList?.forEach {
                    add(ItemInfo(ItemType.MY_PARTY, party = it))
                }
            }
        }

        this.items = items
    }

    /**
     * Unknown view types fall back to a LayoutViewHolder on the parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        when (ItemType.fromOrdinal(viewType)) {
            ItemType.MY_GOOD_MOMENT_AND_COLLECTION_LIST -> return MyGoodMomentAndCollectionListViewHolder(LayoutInflaterUtils.inflate3(R.layout.view_my_moment_and_collection_list, parent))
            ItemType.MY_PARTY_LIST_TITLE -> return TextViewHolder(LayoutInflaterUtils.inflate3(R.layout.view_maskedball_list_title, parent))
            ItemType.MY_PARTY -> return MyMaskedBallItemViewHolder(LayoutInflaterUtils.inflate3(R.layout.view_item_my_party, parent))
            else -> {}
        }
        return LayoutViewHolder(parent)
    }

    /**
     * Ordinals double as RecyclerView view types, so reordering these constants changes the type
     * numbers used by both create and bind.
     */
    enum class ItemType {
        MY_GOOD_MOMENT_AND_COLLECTION_LIST,
        MY_PARTY_LIST_TITLE,
        MY_PARTY;

        companion object {
            fun fromOrdinal(ordinal: Int): ItemType? {
                return values().getOrNull(ordinal)
            }
        }
    }

    /**
     * One row. Which of party, title or count is filled depends on itemViewType, and the rest keep
     * their defaults.
     */
    class ItemInfo(
            private val itemViewType: ItemType,
            val party: RoomSessionInfo? = null,
            val title: String? = null,
            val count: Int = 0
    )
        : BaseItemAdapter.Item() {

        override fun getViewType(): Int = itemViewType.ordinal

    }

}

/*
 * Flattens a data helper's topic dates into one RecyclerView list where each date row is followed
 * by the time-slot rows for that date's index. buildItems produces the row list at construction
 * and again on refresh. Each row's view type is its enum ordinal, which onCreateViewHolder turns
 * back into a layout and holder. onBindViewHolder uses the holder's type to pick the binding call.
 * A null helper or a null date list gives an empty adapter.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.maskedball.model.TopicTimeSlot
import com.dorveria.handshake.feature.maskedball.model.datahelper.MaskedBallGroupDetailDataHelper
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallDateViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.MbTimeViewHolder

class GroupDetailAdapter(
    private val dataHelper: MaskedBallGroupDetailDataHelper?,
    private val columnCount: Int
) : RecyclerView.Adapter<BaseViewHolder>() {

    private var itemInfoList: List<GroupDetailItemInfo> = emptyList()

    init {
        buildItems()
    }

    private fun buildItems() {
        val list = mutableListOf<GroupDetailItemInfo>()
        dataHelper?.topicDateList?.let {
            it.forEachIndexed { index, schedule ->
                list.add(GroupDetailItemInfo(GroupDetailItemType.DATE, value = schedule.date))
                // Slots are looked up by the date's position, so dates and slot lists must line up
                // by index; for dates with 3 and 0 slots the rows are DATE, TIME, TIME, TIME,
                // DATE, which is 5 items.
                dataHelper.getTimeSlotsAt(index)?.let { timeSlotList ->
                    for (timeSlot in timeSlotList) {
                        list.add(GroupDetailItemInfo(GroupDetailItemType.TIME, time = timeSlot))
                    }
                }
            }
        }
        itemInfoList = list
    }

    fun refresh() {
        buildItems()
        // Rebuilds before notifying so the counts RecyclerView reads afterwards match the new
        // rows; the whole list is redrawn because no change ranges are computed.
        notifyDataSetChanged()
    }

    override fun getItemCount() = itemInfoList.size

    override fun getItemViewType(position: Int): Int = itemInfoList[position].getItemViewType

    fun getItem(position: Int): GroupDetailItemInfo = itemInfoList[position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // A null from fromOrdinal means an unknown view type, and it falls to the else branch,
        // which gets a plain LayoutViewHolder.
        when (GroupDetailItemType.fromOrdinal(viewType)) {
            GroupDetailItemType.DATE -> {
                return MaskedBallDateViewHolder(
                    LayoutUtils.inflate(
                        R.layout.item_mb_group_date,
                        parent
                    )
                )
            }
            GroupDetailItemType.TIME -> {
                return MbTimeViewHolder(
                    LayoutUtils.inflate(
                        R.layout.layout_mb_topic_time,
                        parent
                    ), columnCount, true
                )
            }
            else -> return LayoutViewHolder(parent)
        }
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        // The holder's own view type picks the branch, and the safe casts skip binding when the
        // holder is not the expected class.
        val type = GroupDetailItemType.fromOrdinal(viewHolder.itemViewType)
        val itemInfo = getItem(position)

        when (type) {
            GroupDetailItemType.DATE -> {
                (viewHolder as? MaskedBallDateViewHolder)?.bind(itemInfo.value)
            }
            GroupDetailItemType.TIME -> {
                (viewHolder as? MbTimeViewHolder)?.bindTime(itemInfo.time)
            }
            else -> {
            }
        }
    }

    enum class GroupDetailItemType {
        DATE, TIME;

        companion object {
            /**
             * Ordinals follow declaration order, so DATE is 0 and TIME is 1; any other value, such
             * as 2 or -1, returns null.
             */
            fun fromOrdinal(ordinal: Int): GroupDetailItemType? {
                if (ordinal in 0 until values().size) {
                    return values()[ordinal]
                }
                return null
            }
        }
    }

    class GroupDetailItemInfo(
        private val itemViewType: GroupDetailItemType,
        val value: String? = null,
        val time: TopicTimeSlot? = null
    ) {
        val getItemViewType: Int
            get() = itemViewType.ordinal
    }
}

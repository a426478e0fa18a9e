/*
 * Lays the helper's three sections out flat in one list: each section takes one title position
 * followed by its rows, and a single self-edit tag ends the list. rowAt maps an adapter position
 * back to a section and an index, and both the view type and the binding go through it. Taps never
 * change the helper from here; they only post events, so a row's checked state changes only after
 * the helper is updated and the adapter is notified.
 */
package com.dorveria.handshake.biz.search.view.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.biz.search.filter.event.AppointmentTypeEvent
import com.dorveria.handshake.biz.search.filter.event.OrderTypeEvent
import com.dorveria.handshake.biz.search.filter.event.PriceFilterEvent
import com.dorveria.handshake.biz.search.filter.helper.SortFilterDataHelper
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.search.view.viewholder.SortFilterTagSelfEditViewHolder

/**
 * The sort and filter dialog's grid: a title and the rows of each section (price, order type,
 * city), then the tag that opens the city picker. A tapped row posts its section's event with its
 * index and new checked state; the dialog applies it to the helper and refreshes.
 */
class SortFilterAdapter(private val dataHelper: SortFilterDataHelper?) : RecyclerView.Adapter<BaseViewHolder>() {

    enum class ItemType { TITLE, PRICE, ORDER_TYPE, CITY, SELF_EDIT }

    /**
     * Rebuilt on each call from the helper's current lists, so positions follow the helper after a
     * refresh. A null helper gives three empty sections, which still take their titles.
     */
    private fun sections(): List<Pair<ItemType, List<SortFilterDataHelper.FilterItem>>> = listOf(
        ItemType.PRICE to (dataHelper?.priceItems() ?: emptyList()),
        ItemType.ORDER_TYPE to (dataHelper?.orderTypeItems() ?: emptyList()),
        ItemType.CITY to (dataHelper?.cityItems() ?: emptyList()))

    /** The section and the index in it of a position; index -1 is the section's title. */
    private fun rowAt(position: Int): Pair<ItemType, Int> {
        // With 4 price, 3 order type and 2 city rows: position 0 gives PRICE -1 (its title) and 4
        // gives PRICE 3. Position 5 becomes 0 after the price block and gives the ORDER_TYPE
        // title. Position 12 goes 7, then 3, then 0 and falls through to SELF_EDIT.
        var rest = position
        for ((type, items) in sections()) {
            if (rest <= items.size) return type to rest - 1
            rest -= items.size + 1
        }
        return ItemType.SELF_EDIT to 0
    }

    /**
     * Each section adds its rows plus a title, and one more is added for the self-edit tag; with
     * 4, 3 and 2 rows that makes 13.
     */
    override fun getItemCount(): Int = sections().sumOf { it.second.size + 1 } + 1

    override fun getItemViewType(position: Int): Int {
        val (type, index) = rowAt(position)
        // All titles share one view type; the section is looked up again in onBindViewHolder to
        // pick the title text.
        return if (index < 0) ItemType.TITLE.ordinal else type.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        when (ItemType.values()[viewType]) {
            ItemType.TITLE -> TitleViewHolder(LayoutUtils.inflate(R.layout.item_sort_filter_title, parent))
            ItemType.SELF_EDIT -> SortFilterTagSelfEditViewHolder(LayoutUtils.inflate(R.layout.item_sort_filter_tag_self_edit, parent))
            else -> TagViewHolder(LayoutUtils.inflate(R.layout.item_sort_filter_tag, parent))
        }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val (type, index) = rowAt(position)
        // The self-edit holder matches neither branch, so it is not bound here. getOrNull skips a
        // tag whose index is past its section's end.
        when (holder) {
            is TitleViewHolder -> holder.bind(type)
            is TagViewHolder -> sections().first { it.first == type }.second.getOrNull(index)?.let { holder.bind(type, index, it) }
        }
    }

    private class TitleViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val titleView: TextView? = itemView.findViewById(R.id.tv_title)

        fun bind(type: ItemType) {
            // The else branch covers CITY, because a title is only ever bound with a section type.
            titleView?.setText(when (type) {
                ItemType.PRICE -> R.string.sort_filter_title_price_range
                ItemType.ORDER_TYPE -> R.string.sort_filter_title_order_type
                else -> R.string.sort_filter_title_city
            })
        }
    }

    private class TagViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val tagView: TextView? = itemView.findViewById(R.id.textView_tag)

        fun bind(type: ItemType, index: Int, item: SortFilterDataHelper.FilterItem) {
            tagView?.text = item.name
            tagView?.isSelected = item.checked
            tagView?.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClick(id: Int, view: View?) {
                    // Each event carries the opposite of the row's checked state at bind time, so
                    // tapping the checked row unchecks it. City rows post AppointmentTypeEvent.
                    EventBus.post(when (type) {
                        ItemType.PRICE -> PriceFilterEvent(index, !item.checked)
                        ItemType.ORDER_TYPE -> OrderTypeEvent(index, !item.checked)
                        else -> AppointmentTypeEvent(index, !item.checked)
                    })
                }
            })
        }
    }
}

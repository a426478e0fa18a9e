/*
 * Shows a report-reason list with one row per default reason, followed by a single cancel row. It
 * reuses the menu row and cancel layouts but binds them to report holders. Each row's enum ordinal
 * is its view type, so getItemViewType and onCreateViewHolder must agree on the same enum.
 */
package com.dorveria.handshake.friend.switchmap

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.square.view.viewholder.SquareReportCancelViewHolder
import com.dorveria.handshake.feature.square.view.viewholder.SquareReportViewHolder
import com.dorveria.handshake.square.model.SquareReportInfo
import com.dorveria.handshake.square.model.SquareReportReasons

class SquareReportAdapter(private val spanCount: Int) : RecyclerView.Adapter<BaseViewHolder>() {

    private val items = ArrayList<ItemInfo>()

    private enum class ItemViewType {
        ITEM, CANCEL
    }

    private data class ItemInfo(val itemViewType: ItemViewType, val text: SquareReportInfo? = null)

    init {
        buildItems()
    }

    private fun buildItems() {
        // The reasons are read once, at construction. Their order sets the row order, and the
        // cancel row is always added last.
        SquareReportReasons.createDefaultReasons().forEach {
            this.items.add(ItemInfo(ItemViewType.ITEM, it))
        }
        this.items.add(ItemInfo(ItemViewType.CANCEL))
    }

    // region RecyclerView.Adapter
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // getOrNull makes an out-of-range position bind nothing, and the safe cast skips any
        // holder of another type.
        this.items.getOrNull(position)?.let { item ->
            when (item.itemViewType) {
                ItemViewType.ITEM -> {
                    (holder as? SquareReportViewHolder)?.bindReport(item.text)
                }
                else -> {
                }
            }
        }
    }

    override fun getItemCount(): Int = this.items.size

    override fun getItemViewType(position: Int): Int {
        // With four reasons, positions 0 to 3 return 0 for ITEM and position 4 returns 1 for
        // CANCEL.
        return this.items[position].itemViewType.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            ItemViewType.ITEM.ordinal -> {
                // Same layout as the menu adapter's items, with a holder that takes a
                // SquareReportInfo in place of plain text.
                val view = LayoutInflaterUtils.inflate(R.layout.item_square_menu, parent)
                SquareReportViewHolder(view, spanCount)
            }
            ItemViewType.CANCEL.ordinal -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_square_menu_cancel, parent)
                SquareReportCancelViewHolder(view, spanCount)
            }
            else -> LayoutViewHolder(parent)
        }
    }
    // endregion
}

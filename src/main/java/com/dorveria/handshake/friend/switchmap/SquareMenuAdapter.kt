/*
 * Shows a menu as a RecyclerView list of one row per supplied text, followed by a single cancel
 * row. Each row's enum ordinal is its view type, so getItemViewType and onCreateViewHolder must
 * use the same enum to pair a row with its holder. Only text rows have data bound; the cancel row
 * is left as inflated.
 */
package com.dorveria.handshake.friend.switchmap

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.square.view.viewholder.SquareMenuCancelViewHolder
import com.dorveria.handshake.feature.square.view.viewholder.SquareMenuViewHolder

class SquareMenuAdapter(private val spanCount: Int, private val texts: Array<String>?) : RecyclerView.Adapter<BaseViewHolder>() {

    private val items = ArrayList<ItemInfo>()

    private enum class ItemViewType {
        ITEM, CANCEL
    }

    private data class ItemInfo(val itemViewType: ItemViewType, val text: String? = null)

    init {
        buildItems()
    }

    /**
     * Filled once, from the constructor, so later changes to texts are not reflected. A null or
     * empty texts still adds the cancel row, so the count is never below 1.
     */
    private fun buildItems() {
        // ITEM
        this.texts?.forEach { text ->
            this.items.add(ItemInfo(ItemViewType.ITEM, text))
        }

        // CANCEL
        this.items.add(ItemInfo(ItemViewType.CANCEL))
    }

    // region RecyclerView.Adapter
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // getOrNull makes an out-of-range position bind nothing instead of throwing.
        this.items.getOrNull(position)?.let { item ->
            when (item.itemViewType) {
                ItemViewType.ITEM -> {
                    (holder as? SquareMenuViewHolder)?.setMenuText(item.text)
                }
                else -> {
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun getItemViewType(position: Int): Int {
        // With two texts, positions 0 and 1 return ITEM's ordinal 0 and position 2 returns
        // CANCEL's ordinal 1.
        return this.items[position].itemViewType.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            ItemViewType.ITEM.ordinal -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_square_menu, parent)
                // spanCount is passed to both holders unchanged.
                SquareMenuViewHolder(view, spanCount)
            }
            ItemViewType.CANCEL.ordinal -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_square_menu_cancel, parent)
                SquareMenuCancelViewHolder(view, spanCount)
            }
            else -> LayoutViewHolder(parent)
        }
    }
    // endregion
}

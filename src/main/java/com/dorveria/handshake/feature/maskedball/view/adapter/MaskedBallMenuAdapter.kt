/*
 * Builds a menu from option keys. Each key becomes a row with a display label and a type: "quit"
 * is SPECIAL and every other key is NORMAL. The type's ordinal is the view type, so
 * onCreateViewHolder can turn it back into a type and pick the matching layout. Both types create
 * the same holder class, which gets the click callback and the tracking helper. The compact flag
 * changes only the layout used for NORMAL rows.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.maskedball.view.popwindow.MoreMenuPopWindow
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallMenuViewHolder
import com.dorveria.handshake.tracking.SensorsEventParams

internal class MaskedBallMenuAdapter(
        private val options: Array<String>,
        private val itemClickCallBack : (String?)->Unit,
        private val compact: Boolean,
        private val screenHelper: SensorsEventParams?
) : RecyclerView.Adapter<BaseViewHolder>() {

    private var items: List<MenuItemInfo> = listOf()
    init {
        buildItems()
    }

    @LayoutRes
    private fun getLayoutStyle2(): Int =  when {
        compact -> R.layout.masked_ball_menu_item_style_2_compact
        else -> R.layout.masked_ball_menu_item_style_2
    }

    private fun buildItems() {
        // The label is looked up by key in the popup's label table and is null when the key is
        // missing. For example, ["a", "quit"] gives a NORMAL row followed by a SPECIAL row.
        items = options.map {
            val label = MoreMenuPopWindow.menuLabels[it]
            when(it) {
                "quit" -> MenuItemInfo(ItemViewType.SPECIAL, it, label)
                else -> MenuItemInfo(ItemViewType.NORMAL, it, label)
            }
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val menuItem = items[position]
        (holder as? MaskedBallMenuViewHolder)?.bindMenu(menuItem.name, menuItem.label)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // NORMAL is 0 and SPECIAL is 1. These numbers are turned back into types by fromOrdinal.
        return items[position].type.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // A view type that matches no enum entry falls back to a plain LayoutViewHolder built on
        // the parent.
        return ItemViewType.fromOrdinal(viewType)?.let { itemViewType ->
            when (itemViewType) {
                ItemViewType.NORMAL -> {
                    MaskedBallMenuViewHolder(
                            LayoutUtils.inflate(
                            getLayoutStyle2(),
                            parent
                            ),
                            itemClickCallBack,
                            screenHelper
                    )
                }
                ItemViewType.SPECIAL -> {
                    MaskedBallMenuViewHolder(
                            LayoutUtils.inflate(R.layout.masked_ball_menu_item_style_2_special, parent),
                            itemClickCallBack,
                            screenHelper
                    )
                }
            }
        } ?: LayoutViewHolder(parent)
    }

    enum class ItemViewType {
        NORMAL,
        SPECIAL;

        companion object {
            /**
             * Returns null for any number below 0 or at or above the number of entries, instead of
             * throwing like a plain array access would.
             */
            fun fromOrdinal(ordinal: Int): ItemViewType? {
                val values = values()
                return if (ordinal < 0 || ordinal >= values.size) null else values[ordinal]
            }
        }
    }

    private class MenuItemInfo(
            val type: ItemViewType,
            val name: String,
            val label: String?)
}

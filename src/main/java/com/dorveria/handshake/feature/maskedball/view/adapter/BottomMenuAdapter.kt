/*
 * Shows a fixed list of MenuItem rows in a RecyclerView. The list is loaded once into a ListModel
 * that is handed to BaseDataAdapter. Each holder is inflated from item_bottom_menu and given the
 * source page and tracking parameters, and binding reads each row's MenuItem back out of that
 * model.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.maskedball.view.viewholder.BottomMenuViewHolder

/**
 * Rows come from menuItemList wrapped in a ListModel; each binds title, notice style and whether
 * it is the last row.
 */
class BottomMenuAdapter(
        private val sourcePage: Int,
        menuItemList: List<MenuItem>,
        saAppViewScreenHelper: SensorsEventParams) : BaseDataAdapter<MenuItem, BottomMenuViewHolder>(ListModel<MenuItem>().apply { replaceAll(menuItemList) }, saAppViewScreenHelper) {

    // Unwraps the MenuItem held by the model entry at this position.
    private fun getMenuItem(position: Int): MenuItem {
        val data = getItem(position)
        return data.value
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BottomMenuViewHolder {
        val view = LayoutInflaterUtils.inflate(R.layout.item_bottom_menu, parent)
        return BottomMenuViewHolder(view, sourcePage, saAppViewScreenHelper)
    }

    override fun onBindViewHolder(holder: BottomMenuViewHolder, position: Int) {
        val data = getMenuItem(position)
        // The last-row flag is true only for the final row; with four items, only position 3 gets
        // it.
        holder.bind(data.menuTitle, data.isNoticeStyle, position == itemCount - 1)
    }
}

/*
 * Binds help items from a DataHelper into rows inflated from item_use_help. The holder gets each
 * row's title, link and whether it has children.
 */
package com.dorveria.handshake.app.me.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.app.me.data.HelpItem
import com.dorveria.handshake.common.helper.data.DataHelper
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.feature.me.view.viewholder.UserHelpChildItemViewHolder

/**
 * One row per help item held by dataHelper; a row shows its arrow when the item has children.
 */
class HelpItemAdapter(private val dataHelper: DataHelper<HelpItem>?) :
    RecyclerView.Adapter<UserHelpChildItemViewHolder>() {

    /**
     * A null dataHelper gives an empty list.
     */
    override fun getItemCount(): Int = dataHelper?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserHelpChildItemViewHolder =
        UserHelpChildItemViewHolder(LayoutUtils.inflate(R.layout.item_use_help, parent))

    override fun onBindViewHolder(holder: UserHelpChildItemViewHolder, position: Int) {
        // getOrNull stops a position past the list from throwing. The row then gets a null title
        // and link and no arrow, because null children count as empty.
        val item = dataHelper?.dataList?.getOrNull(position)
        holder.updateView(item?.title, item?.link, !item?.children.isNullOrEmpty())
    }
}

/*
 * Binds GreetItem entries from a list model to rows inflated from item_mine_or_others_greet. The
 * same fromType string goes to every holder. BaseDataAdapter receives the data provider and the
 * SensorsEventParams helper through the constructor.
 */
package com.dorveria.handshake.friend.ui.mapping

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.feature.myfriend.view.viewholder.MineOrOthersGreetItemViewHolder
import com.dorveria.handshake.model4.GreetItem
import com.dorveria.handshake.tracking.SensorsEventParams

class MineOrOthersGreetAdapter(private val fromType: String, dataProvider: ListModel<GreetItem>?,
                               saAppViewScreenHelper: SensorsEventParams)
    : BaseDataAdapter<GreetItem, MineOrOthersGreetItemViewHolder>(dataProvider, saAppViewScreenHelper) {

    override fun onBindViewHolder(viewHolder: MineOrOthersGreetItemViewHolder, position: Int) {
        // The last-row flag is true only at position itemCount - 1, so with five entries only
        // position 4 gets it.
        viewHolder.updateView(fromType, getItem(position).value!!, position == itemCount - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): MineOrOthersGreetItemViewHolder {
        val itemView = LayoutUtils.inflate(R.layout.item_mine_or_others_greet, parent)
        return MineOrOthersGreetItemViewHolder(itemView)
    }

}

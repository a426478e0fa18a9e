/*
 * Binds each DiscoveryComment from the data provider into a DiscoveryCommentViewHolder built from
 * one shared layout. The screen-tracking params given to the base adapter are handed on to each
 * holder.
 */
package com.dorveria.handshake.module.discovery.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.discoveryapi.model.DiscoveryComment
import com.dorveria.handshake.feature.discovery.view.viewholder.DiscoveryCommentViewHolder
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * Comment rows; every row but the last shows its divider.
 */
class DiscoveryCommentAdapter(dataProvider: ListModel<DiscoveryComment>?,
                              saAppViewScreenHelper: SensorsEventParams)
    : BaseDataAdapter<DiscoveryComment, DiscoveryCommentViewHolder>(dataProvider, saAppViewScreenHelper) {

    override fun onBindViewHolder(viewHolder: DiscoveryCommentViewHolder, position: Int) {
        // The flag is true for every row but the last. With itemCount 3, positions 0 and 1 get
        // true and position 2 gets false.
        viewHolder.updateView(getItem(position).value, position < itemCount - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): DiscoveryCommentViewHolder {
        val itemView = LayoutUtils.inflate(R.layout.item_discovery_comment, parent)
        // saAppViewScreenHelper is read from the base adapter, because the constructor parameter
        // is not kept as a property here.
        return DiscoveryCommentViewHolder(itemView, saAppViewScreenHelper)
    }
}

/*
 * Lists talking parlor details from a data list, inflating one row layout per item and building
 * each holder with the page id and tracking parameters.
 */
package com.dorveria.handshake.parlor.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.ParlorDetail2
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.parlor.view.viewholder.ParlorTalkingViewHolder
import com.dorveria.handshake.tracking.SensorsEventParams

class ParlorTalkingAdapter(private val pageId: Int, dataProvider: ListModel<ParlorDetail2>?,
                           saAppViewScreenHelper: SensorsEventParams)
    : BaseDataAdapter<ParlorDetail2, ParlorTalkingViewHolder>(dataProvider, saAppViewScreenHelper) {

    /**
     * viewType is not read, so every row uses the same talking layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParlorTalkingViewHolder {
        val itemView = LayoutInflaterUtils.inflate(R.layout.item_parlor_talking, parent)
        // pageId and saAppViewScreenHelper are fixed when the holder is created, not when a row is
        // bound.
        return ParlorTalkingViewHolder(itemView, pageId, saAppViewScreenHelper)
    }

    override fun onBindViewHolder(viewHolder: ParlorTalkingViewHolder, position: Int) {
        // Binding unwraps the base adapter's item at this position, so a row's content depends
        // only on its position in the data list.
        viewHolder.updateView(getItem(position).value)
    }
}

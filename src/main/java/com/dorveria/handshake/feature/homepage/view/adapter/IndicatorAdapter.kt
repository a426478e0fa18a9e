package com.dorveria.handshake.feature.homepage.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.workflow.TypedTextItem
import com.dorveria.handshake.feature.homepage.view.viewholder.IndicatorViewHolder

/**
 * Every holder gets the same pageId. On click it is posted together with the clicked item's view
 * type, so all holders from one adapter report the same pageId.
 */
class IndicatorAdapter constructor(
    dataList: ListModel<TypedTextItem>?,
    private val pageId: Int,
    saAppViewScreenHelper: SensorsEventParams
)
    : BaseDataAdapter<TypedTextItem, IndicatorViewHolder>(dataList, saAppViewScreenHelper) {

    override fun onBindViewHolder(viewHolder: IndicatorViewHolder, position: Int) {
        viewHolder.bind(getItem(position).data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndicatorViewHolder {
        val convertView = LayoutUtils.inflate(R.layout.item_indicator, parent)
        return IndicatorViewHolder(convertView, pageId)
    }
}

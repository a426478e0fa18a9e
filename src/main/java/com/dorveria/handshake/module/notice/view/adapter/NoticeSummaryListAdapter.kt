/*
 * Binds each NoticeSummary from the data provider into a NoticeSummaryViewHolder built from one
 * layout. The screen-tracking params stay with the base adapter and are not passed to the holder.
 */
package com.dorveria.handshake.module.notice.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.feature.notice.view.viewholder.NoticeSummaryViewHolder
import com.dorveria.handshake.notice.model.NoticeSummary
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * Message centre rows, one per conversation summary; the list has no editing mode.
 */
class NoticeSummaryListAdapter(dataProvider: ListModel<NoticeSummary>?,
                               saAppViewScreenHelper: SensorsEventParams)
    : BaseDataAdapter<NoticeSummary, NoticeSummaryViewHolder>(dataProvider, saAppViewScreenHelper) {

    override fun onBindViewHolder(viewHolder: NoticeSummaryViewHolder, position: Int) {
        // Every row gets the same false flag whatever its position, so a row's look depends only
        // on its summary.
        viewHolder.updateView(getItem(position).value, false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): NoticeSummaryViewHolder {
        return NoticeSummaryViewHolder(LayoutUtils.inflate(R.layout.item_notice_summary, parent))
    }
}

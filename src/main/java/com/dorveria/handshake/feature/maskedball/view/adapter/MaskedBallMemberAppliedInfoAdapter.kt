/*
 * Shows the action items from the data source through the shared base adapter. Each row uses one
 * layout and is told whether it is the last one, so the holder can style the end of the list
 * differently.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.model4.ActionItem
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallMemberAppliedInfoInnerViewHolder
import com.dorveria.handshake.tracking.SensorsEventParams

internal class MaskedBallMemberAppliedInfoAdapter(
    dataHelper: ListModel<ActionItem>,
    saAppViewScreenHelper: SensorsEventParams
) :
    BaseDataAdapter<ActionItem, MaskedBallMemberAppliedInfoInnerViewHolder>(
        dataHelper,
        saAppViewScreenHelper
    ) {

    override fun onBindViewHolder(holder: MaskedBallMemberAppliedInfoInnerViewHolder, position: Int) {
        // Every entry must carry data, or binding throws a NullPointerException.
        val item = items[position].data!!
        // True only at itemCount - 1. For example, with 4 items only position 3 is flagged.
        holder.bindItem(item, position == itemCount - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaskedBallMemberAppliedInfoInnerViewHolder {
        val view = LayoutUtils.inflate(R.layout.masked_ball_member_applied_info_item, parent)
        return MaskedBallMemberAppliedInfoInnerViewHolder(view)
    }
}

/*
 * Shows admin accounts as parlor owner rows. Unlike the account adapter, its holders get no page
 * id or tracking parameters, only the inflated view.
 */
package com.dorveria.handshake.parlor.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.AdminAccount
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.parlor.view.viewholder.ParlorOwnerItemViewHolder
import com.dorveria.handshake.tracking.SensorsEventParams

class ParlorOwnerAdapter(dataProvider: ListModel<AdminAccount>?,
                           saAppViewScreenHelper: SensorsEventParams)
    : BaseDataAdapter<AdminAccount, ParlorOwnerItemViewHolder>(dataProvider, saAppViewScreenHelper) {

    /**
     * viewType is not read, so every row shares the same owner layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParlorOwnerItemViewHolder {
        val itemView = LayoutInflaterUtils.inflate(R.layout.item_parlor_owner, parent)
        return ParlorOwnerItemViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: ParlorOwnerItemViewHolder, position: Int) {
        // Each bind passes only the unwrapped value at this position, so everything a row shows
        // comes from that one account.
        viewHolder.updateView(getItem(position).value)
    }

}

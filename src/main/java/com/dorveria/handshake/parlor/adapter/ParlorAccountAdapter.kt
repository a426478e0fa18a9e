/*
 * Shows admin accounts from a data list, one inflated row per account, with each holder built for
 * the fixed page id and tracking parameters.
 */
package com.dorveria.handshake.parlor.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.AdminAccount
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.parlor.view.viewholder.ParlorAccountViewHolder
import com.dorveria.handshake.tracking.SensorsEventParams

class ParlorAccountAdapter(private val pageId: Int, dataProvider: ListModel<AdminAccount>?,
                           saAppViewScreenHelper: SensorsEventParams)
    : BaseDataAdapter<AdminAccount, ParlorAccountViewHolder>(dataProvider, saAppViewScreenHelper) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParlorAccountViewHolder {
        val itemView = LayoutInflaterUtils.inflate(R.layout.item_parlor_account, parent)
        // pageId and saAppViewScreenHelper are fixed when the holder is created, so a reused holder
        // keeps them across positions.
        return ParlorAccountViewHolder(itemView, pageId, saAppViewScreenHelper)
    }

    override fun onBindViewHolder(viewHolder: ParlorAccountViewHolder, position: Int) {
        // Unwraps the value of the base adapter's item at this position and hands only that to the
        // holder, so each bind changes the account data and nothing else.
        viewHolder.updateView(getItem(position).value)
    }
}

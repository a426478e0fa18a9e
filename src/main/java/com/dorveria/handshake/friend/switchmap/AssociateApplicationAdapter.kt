package com.dorveria.handshake.friend.switchmap

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.feature.square.view.viewholder.AssociateApplicationViewHolder
import com.dorveria.handshake.model4.RoomSessionInfo
import com.dorveria.handshake.tracking.SensorsEventParams

class AssociateApplicationAdapter (private val pageId: Int, dataProvider: ListModel<RoomSessionInfo>?,
                                   saAppViewScreenHelper: SensorsEventParams) : BaseDataAdapter<RoomSessionInfo, AssociateApplicationViewHolder>(dataProvider, saAppViewScreenHelper) {

    override fun onBindViewHolder(viewHolder: AssociateApplicationViewHolder, i: Int) {
        // First and last flags come from the adapter position. With 3 items, row 0 is first and
        // row 2 is last; a single row is both. pageId is passed through unchanged.
        viewHolder.updateView(getItem(i).data, i == itemCount - 1, i == 0, pageId)
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): AssociateApplicationViewHolder {
        return AssociateApplicationViewHolder(LayoutInflaterUtils.inflate(R.layout.item_square_application_associate, parent))
    }
}

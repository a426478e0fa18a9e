/*
 * Shows UserCard entries from a ListModel, inflating one picture item layout per row and binding
 * each row with the data of the item at its position.
 */
package com.dorveria.handshake.friend.switchmap

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.feature.square.view.viewholder.SquareImageViewHolder
import com.dorveria.handshake.square.model.UserCard
import com.dorveria.handshake.tracking.SensorsEventParams

class PublishAssociateAdapter(dataProvider: ListModel<UserCard>?,
                              saAppViewScreenHelper: SensorsEventParams) : BaseDataAdapter<UserCard, SquareImageViewHolder>(dataProvider, saAppViewScreenHelper) {


    /**
     * getItem comes from BaseDataAdapter, and its data is handed to bindUser unchanged.
     */
    override fun onBindViewHolder(viewHolder: SquareImageViewHolder, i: Int) {
        viewHolder.bindUser(getItem(i).data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): SquareImageViewHolder {
        return SquareImageViewHolder(LayoutInflaterUtils.inflate(R.layout.item_publish_picture, parent))
    }
}

/*
 * Lists UserCard entries for @-member selection, inflating one layout per row and binding each
 * holder to the data of the item at its position.
 */
package com.dorveria.handshake.friend.switchmap

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.feature.square.view.viewholder.PublishAtMemberViewHolder
import com.dorveria.handshake.square.model.UserCard
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * sourceType is stored only to be passed to every view holder this adapter creates.
 */
class PublishAtMemberAdapter(private val sourceType: Int,
                             dataProvider: ListModel<UserCard>?,
                             saAppViewScreenHelper: SensorsEventParams) : BaseDataAdapter<UserCard, PublishAtMemberViewHolder>(dataProvider, saAppViewScreenHelper) {
    override fun onBindViewHolder(holder: PublishAtMemberViewHolder, i: Int) {
        // Reads the row through the inherited items list rather than through getItem.
        holder.bind(items[i].data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): PublishAtMemberViewHolder {
        return PublishAtMemberViewHolder(LayoutInflaterUtils.inflate(R.layout.item_application_at_friend, parent), sourceType)
    }

}

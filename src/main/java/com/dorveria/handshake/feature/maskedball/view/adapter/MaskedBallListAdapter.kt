/*
 * Lists chat users through the shared base data adapter, which takes the data source and tracking
 * helper. Each row is inflated from one layout and bound with the user at its position.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.model4.ChatUserBrief
import com.dorveria.handshake.feature.maskedball.view.viewholder.RelationUserViewHolder
import com.dorveria.handshake.tracking.SensorsEventParams

internal class MaskedBallListAdapter(
    dataHelper: ListModel<ChatUserBrief>,
    saAppViewScreenHelper: SensorsEventParams
) : BaseDataAdapter<ChatUserBrief, RelationUserViewHolder>(dataHelper, saAppViewScreenHelper) {

    override fun onBindViewHolder(holder: RelationUserViewHolder, position: Int) {
        // Takes the data of the entry at this position from the base class's item list and hands
        // it to the holder, which may receive null.
        holder.bind(items[position].data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RelationUserViewHolder {
        return RelationUserViewHolder(LayoutUtils.inflate(R.layout.relation_user_item, parent))
    }
}

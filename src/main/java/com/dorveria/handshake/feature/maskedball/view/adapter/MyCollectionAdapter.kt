/*
 * Displays TopicCard entries from a ListModel as collected-topic cells. Storage, item lookup and
 * the SensorsEventParams tracking helper are all handed to BaseDataAdapter. Each holder is
 * inflated from view_topic_collected_topic and receives the column count; binding passes the card
 * along with its position.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.feature.maskedball.view.viewholder.MyCollectionViewHolder
import com.dorveria.handshake.model4.TopicCard
import com.dorveria.handshake.tracking.SensorsEventParams

class MyCollectionAdapter(dataProvider: ListModel<TopicCard>?,private val columnCount: Int,saAppViewScreenHelper: SensorsEventParams):BaseDataAdapter<TopicCard,MyCollectionViewHolder>(dataProvider,saAppViewScreenHelper) {
    override fun onBindViewHolder(viewHolder: MyCollectionViewHolder, position: Int) {
        // getItem returns a wrapper whose value is the TopicCard; the position is forwarded so the
        // holder can place the cell.
        viewHolder.bind(getItem(position).value,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyCollectionViewHolder {
        return MyCollectionViewHolder(LayoutInflaterUtils.inflate(R.layout.view_topic_collected_topic,parent),columnCount)
    }
}

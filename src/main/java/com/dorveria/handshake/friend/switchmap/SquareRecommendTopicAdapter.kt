/*
 * Shows a list of SquareTopic entries held by the data helper passed to the constructor. The model
 * and tracking parameters go to BaseDataAdapter, which supplies getItem. Each row inflates the
 * recommend-topic layout and, on every bind, receives that position's topic data.
 */
package com.dorveria.handshake.friend.switchmap

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.SquareTopic
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.square.view.viewholder.SquareRecommendTopicViewHolder
import com.dorveria.handshake.tracking.SensorsEventParams

class SquareRecommendTopicAdapter(model: ListModel<SquareTopic>?, saAppViewScreenHelper: SensorsEventParams) : BaseDataAdapter<SquareTopic, SquareRecommendTopicViewHolder>(model, saAppViewScreenHelper) {

    /**
     * Any recycled holder is passed the current position's data, so nothing from its earlier row
     * is carried over.
     */
    override fun onBindViewHolder(viewHolder: SquareRecommendTopicViewHolder, position: Int) {
        // 绑定话题
        viewHolder.updateView(this.getItem(position).data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SquareRecommendTopicViewHolder {
        val view = LayoutInflaterUtils.inflate(
            R.layout.view_square_recommend_topic,
            parent
        )
        return SquareRecommendTopicViewHolder(view)
    }
}

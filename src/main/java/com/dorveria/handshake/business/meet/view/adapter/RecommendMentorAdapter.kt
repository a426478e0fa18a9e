/*
 * Binds each recommended mentor into a banner mentor card. BaseDataAdapter receives the data
 * helper and the tracking params, and it supplies getItem and the saAppViewScreenHelper that each
 * holder gets. recommendReason is only stored here.
 */
package com.dorveria.handshake.business.meet.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.Mentor
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.feature.homepage.view.viewholder.BannerMentorViewHolder
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * Mentors recommended next to one mentor; each row is a mentor card. The reason the list was
 * opened with is kept with the adapter.
 */
class RecommendMentorAdapter(dataProvider: ListModel<Mentor>?,
                             saAppViewScreenHelper: SensorsEventParams,
                             val recommendReason: String?)
    : BaseDataAdapter<Mentor, BannerMentorViewHolder>(dataProvider, saAppViewScreenHelper) {

    override fun onBindViewHolder(viewHolder: BannerMentorViewHolder, position: Int) {
        val mentor = getItem(position).value
        // isOnline may be null; the == true comparison shows an unknown state as offline.
        viewHolder.updateView(mentor, mentor.isOnline == true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): BannerMentorViewHolder {
        val itemView = LayoutUtils.inflate(R.layout.item_banner_mentor, parent)
        // Each holder is given the adapter's tracking params.
        return BannerMentorViewHolder(itemView, saAppViewScreenHelper)
    }
}

/*
 * Binds each RecommendTopic from the data helper into a HomeSignUpMaskedBallItemViewHolder
 * inflated from the parlor item layout. The tracking params go only to the base adapter, not to
 * the holders.
 */
package com.dorveria.handshake.feature.homepage.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.helper.data.DataHelper
import com.dorveria.handshake.feature.maskedball.view.viewholder.HomeSignUpMaskedBallItemViewHolder
import com.dorveria.handshake.model5.RecommendTopic
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * One sign-up card per topic group of the all-groups list, in data helper order.
 */
class MaskedBallAdapter(dataHelper: DataHelper<RecommendTopic>?, saAppViewScreenHelper: SensorsEventParams) :
    BaseDataAdapter<RecommendTopic, HomeSignUpMaskedBallItemViewHolder>(dataHelper, saAppViewScreenHelper) {

    override fun onBindViewHolder(viewHolder: HomeSignUpMaskedBallItemViewHolder, position: Int) {
        // Two middle arguments are null, and the row's adapter position goes in as the last
        // argument.
        viewHolder.updateView(getItem(position).value, null, null, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): HomeSignUpMaskedBallItemViewHolder {
        return HomeSignUpMaskedBallItemViewHolder(LayoutUtils.inflate(R.layout.item_v2_home_page_parlor, parent))
    }
}

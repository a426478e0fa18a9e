/*
 * Inflates view_item_my_party for every row and fills it from the value of the list item at that
 * position. Each row also gets eventFilter and flags marking whether it is the first or last row.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.feature.me.view.viewholder.PersonalCenterMyMaskedBallItemViewHolder as MyMaskedBallItemViewHolder
import com.dorveria.handshake.model4.RoomSessionInfo as ApplicationLite
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * One row per application of mine; a tap reports the application with eventFilter, so only the
 * owning page reacts.
 */
class MyMaskedBallListAdapter(
    dataProvider: ListModel<ApplicationLite>?,
    saAppViewScreenHelper: SensorsEventParams,
    private val eventFilter: Int
) : BaseDataAdapter<ApplicationLite, MyMaskedBallItemViewHolder>(dataProvider, saAppViewScreenHelper) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyMaskedBallItemViewHolder {
        return MyMaskedBallItemViewHolder(LayoutInflaterUtils.inflate3(R.layout.view_item_my_party, parent))
    }

    override fun onBindViewHolder(holder: MyMaskedBallItemViewHolder, position: Int) {
        // Example: with 3 items, position 0 gets first = true and position 2 gets last = true; a
        // single item gets both.
        holder.updateView(getItem(position).value, eventFilter, position == 0, position == itemCount - 1)
    }
}

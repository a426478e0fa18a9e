/*
 * Binds Moment records to MyGoodTimeViewHolder rows inflated from item_outside_expose. A row is
 * marked selected when its topic id equals the text of the TextHolder, which also serves as the
 * base adapter's data source.
 */
package com.dorveria.handshake.feature.moment.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.maskedball.model.datahelper.TextHolder
import com.dorveria.handshake.feature.moment.database.realm.model.Moment as MomentRecord
import com.dorveria.handshake.feature.moment.view.viewholder.MyGoodTimeViewHolder
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * pageId is handed unchanged to every view holder this adapter creates.
 */
class MyGoodTimeAdapter(
    private val mContentHolder: TextHolder?,
    saAppViewScreenHelper: SensorsEventParams,
    private val pageId: Int
) : BaseDataAdapter<MomentRecord, MyGoodTimeViewHolder>(mContentHolder, saAppViewScreenHelper) {

    override fun onBindViewHolder(views: MyGoodTimeViewHolder, index: Int) {
        // A null item or value reaches bind as null, with a false flag.
        val moment = getItem(index) as BaseDataAdapter.Item<MomentRecord>?
        val value = moment?.value
        // For text "a" and topicId "a" the flag is true. A null text makes let return null, and
        // null == true is false.
        views.bind(
            value,
            // Selected only when the holder has a text that matches the item's topic
            mContentHolder?.text?.let { it == value?.topicId } == true
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyGoodTimeViewHolder {
        val view = LayoutInflaterUtils.inflate(R.layout.item_outside_expose, parent)
        return MyGoodTimeViewHolder(view, pageId)
    }
}

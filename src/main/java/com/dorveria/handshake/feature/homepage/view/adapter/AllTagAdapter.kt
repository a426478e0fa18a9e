/*
 * Binds each Tag from the base adapter's data helper into a TagChildViewHolder chip and passes the
 * tracking params on to every holder. refreshData exposes the base class's refresh.
 */
package com.dorveria.handshake.feature.homepage.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.helper.data.DataHelper
import com.dorveria.handshake.feature.homepage.view.viewholder.TagChildViewHolder
import com.dorveria.handshake.model6.Tag
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * The tags of the all-tags page, one chip per tag, read from the page's data helper.
 */
class AllTagAdapter(dataHelper: DataHelper<Tag>?, saAppViewScreenHelper: SensorsEventParams) :
    BaseDataAdapter<Tag, TagChildViewHolder>(dataHelper, saAppViewScreenHelper) {

    override fun onBindViewHolder(viewHolder: TagChildViewHolder, position: Int) {
        // The chip gets the tag value with a null second argument; this adapter does not call
        // bindHolder.
        viewHolder.updateView(getItem(position).value, null)
    }

    override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): TagChildViewHolder {
        return TagChildViewHolder(LayoutUtils.inflate(R.layout.item_tag_child, parent), saAppViewScreenHelper)
    }

    /**
     * Makes the base class's refresh callable from outside.
     */
    fun refreshData() = refresh()
}

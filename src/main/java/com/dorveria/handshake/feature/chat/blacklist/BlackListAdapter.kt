/*
 * Binds ChatRelation items from a data helper to ChatBlackViewHolder rows built from the
 * item_chat_list layout. The data provider and the tracking params go to BaseDataAdapter, which
 * supplies items by position. This class only creates holders that carry the constructor's pageId
 * and passes each item's value to bind.
 */
package com.dorveria.handshake.feature.chat.blacklist

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.chat.view.viewholder.ChatBlackViewHolder
import com.dorveria.handshake.model4.ChatRelation
import com.dorveria.handshake.tracking.SensorsEventParams

class BlackListAdapter(
    dataProvider: ListModel<ChatRelation>?,
    private val pageId: Int,
    saAppViewScreenHelper: SensorsEventParams
) : BaseDataAdapter<ChatRelation, ChatBlackViewHolder>(dataProvider, saAppViewScreenHelper) {

    override fun onBindViewHolder(viewHolder: ChatBlackViewHolder, position: Int) {
        // Each item must be a BaseDataAdapter.Item with a non-null value; a null value throws at
        // the !!.
        val value = (getItem(position) as BaseDataAdapter.Item<ChatRelation>).value!!
        viewHolder.bind(value)
    }

    /**
     * The viewType argument is ignored; every holder gets the pageId given to the constructor.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatBlackViewHolder {
        val view = LayoutInflaterUtils.inflate(R.layout.item_chat_list, parent)
        return ChatBlackViewHolder(pageId, view)
    }
}

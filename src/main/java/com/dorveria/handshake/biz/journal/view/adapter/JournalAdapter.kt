package com.dorveria.handshake.biz.journal.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.helper.data.DataHelper
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.feature.journal.view.viewholder.JournalViewHolder
import com.dorveria.handshake.model4.UserCard
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * The user's journals, one row each; hashKey is the list's id, carried by the rows' tap events.
 */
class JournalAdapter(
    private val hashKey: Int,
    dataProvider: DataHelper<UserCard>?,
    saAppViewScreenHelper: SensorsEventParams
) : BaseDataAdapter<UserCard, JournalViewHolder>(dataProvider, saAppViewScreenHelper) {

    val itemInfoList: List<Item<UserCard>>
        get() = items

    fun updateItemInfoList() = updateItems()

    /**
     * Takes the row out of the shown items with the remove animation; the data is reloaded later.
     */
    fun removeItem(index: Int) {
        items = items.toMutableList().also { it.removeAt(index) }
        notifyItemRemoved(index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JournalViewHolder =
        JournalViewHolder(LayoutUtils.inflate(R.layout.item_journal, parent), hashKey)

    override fun onBindViewHolder(viewHolder: JournalViewHolder, position: Int) {
        viewHolder.bindJournal(getItem(position).data)
    }
}

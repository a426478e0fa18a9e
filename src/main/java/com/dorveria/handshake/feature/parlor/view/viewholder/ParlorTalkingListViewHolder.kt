/*
 * Hosts a nested RecyclerView of talking parlors. Each updateList call wraps the given list in a
 * fresh list model and sets a new ParlorTalkingAdapter, which passes the page id and tracking
 * params on.
 */
package com.dorveria.handshake.feature.parlor.view.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.parlor.adapter.ParlorTalkingAdapter
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.model4.ParlorDetail2

class ParlorTalkingListViewHolder(itemView: View, private val pageId: Int,
                                  private val saAppViewScreenHelper: SensorsEventParams) : BaseViewHolder(itemView) {
    private val recyclerView: RecyclerView? = findView(R.id.recycler_view) as RecyclerView?

    init {
        // Tells the RecyclerView that its size may change with the adapter's content.
        recyclerView?.setHasFixedSize(false)
    }

    fun updateList(list: List<ParlorDetail2>?) {
        recyclerView?.let {
            val listModel = ListModel<ParlorDetail2>()
            // A null list leaves dataList null; otherwise toMutableList copies it, so the adapter
            // does not share the caller's list.
            listModel.dataList = list?.toMutableList()
            it.adapter = ParlorTalkingAdapter(pageId, listModel, saAppViewScreenHelper)
        }
    }
}

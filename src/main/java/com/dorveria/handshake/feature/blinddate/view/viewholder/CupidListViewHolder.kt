/*
 * Holds a nested RecyclerView and, on every bind, gives it a new GiftListAdapter over the given
 * CupidConfig list, which may be null.
 */
package com.dorveria.handshake.feature.blinddate.view.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.boards.model.CupidConfig
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.blinddate.view.adapter.GiftListAdapter

class CupidListViewHolder(itemView: View) : BaseViewHolder(itemView) {

    /**
     * Declared non-null, so construction throws if the layout lacks this id.
     */
    private val recyclerView: RecyclerView = itemView.findViewById(R.id.recycler_view_cupid_list)

    fun bind(list: List<CupidConfig>?) {
        recyclerView.adapter = GiftListAdapter(list)
    }
}

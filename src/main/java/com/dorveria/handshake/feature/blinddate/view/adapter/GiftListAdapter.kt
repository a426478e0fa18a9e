/*
 * Shows a possibly null list of CupidConfig entries in a RecyclerView. Each row inflates
 * item_give_gift_list and hands the entry at its position to the imported view holder's bind.
 */
package com.dorveria.handshake.feature.blinddate.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.boards.model.CupidConfig
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.feature.blinddate.view.viewholder.CupidApplicationViewHolder as CupidConfigViewHolder

class GiftListAdapter(
    private val items: List<CupidConfig>?
) : RecyclerView.Adapter<CupidConfigViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CupidConfigViewHolder {
        val view = LayoutUtils.inflate3(R.layout.item_give_gift_list, parent)
        return CupidConfigViewHolder(view)
    }

    override fun onBindViewHolder(holder: CupidConfigViewHolder, position: Int) {
        // A null list gives zero rows, and getOrNull passes null instead of throwing if a position
        // is out of range.
        holder.bind(items?.getOrNull(position))
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }
}

/*
 * Feeds a nullable list of MaskedBallUser into RecyclerView rows, each inflated from one layout
 * and bound by MaskedBallNameIconViewHolder.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.model5.MaskedBallUser

class MaskedBallAdapter : RecyclerView.Adapter<MaskedBallNameIconViewHolder>() {
    private var items: List<MaskedBallUser>? = null

    /**
     * Replaces the whole list and redraws every row; passing null empties the adapter, since
     * getItemCount then returns 0.
     */
    fun setItems(items: List<MaskedBallUser>?) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaskedBallNameIconViewHolder {
        val view = LayoutInflaterUtils.inflate(R.layout.view_masked_ball_card_info_list_item, parent)
        return MaskedBallNameIconViewHolder(view)
    }

    override fun onBindViewHolder(holder: MaskedBallNameIconViewHolder, position: Int) {
        // getOrNull yields null for an out-of-range position, so bind receives null instead of
        // throwing.
        val mMaskedBallUser = items?.getOrNull(position)
        holder.bind(mMaskedBallUser)
    }
}

package com.dorveria.handshake.feature.blinddate.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.feature.blinddate.view.viewholder.AudienceMemberViewHolder
import com.dorveria.handshake.model3.PaidApplication

class SeatAvatarAdapter(
        private var seats: List<PaidApplication>?,
        private var pageId: Int): RecyclerView.Adapter<AudienceMemberViewHolder>() {

    /**
     * A null seat list shows no items.
     */
    override fun getItemCount() = seats?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            AudienceMemberViewHolder(LayoutUtils.inflate3(R.layout.item_sofa_avatar, parent))

    override fun onBindViewHolder(holder: AudienceMemberViewHolder, position: Int) {
        // getOrNull binds null for a position past the list instead of throwing. pageId is
        // passed through to every holder.
        holder.bind(seats?.getOrNull(position), pageId)
    }
}

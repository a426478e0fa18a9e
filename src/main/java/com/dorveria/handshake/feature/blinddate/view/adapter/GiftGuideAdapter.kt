/*
 * Shows UserSummary entries as RankViewHolder rows, each bound with its position; a null list
 * shows no rows.
 */
package com.dorveria.handshake.feature.blinddate.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.feature.blinddate.view.viewholder.RankViewHolder
import com.dorveria.handshake.model3.UserSummary

class GiftGuideAdapter(private var members: List<UserSummary>?): RecyclerView.Adapter<RankViewHolder>() {

    override fun getItemCount() = members?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RankViewHolder(LayoutUtils.inflate3(R.layout.item_gift_guide_rank, parent))

    override fun onBindViewHolder(holder: RankViewHolder, position: Int) {
        // An index past the end gives the holder a null member instead of an exception.
        holder.bind(members?.getOrNull(position), position)
    }
}

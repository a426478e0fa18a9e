package com.dorveria.handshake.module.meet.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.feature.meet.view.viewholder.MeetDetailMenuViewHolder
import com.dorveria.handshake.meetapi.model.Meet

/**
 * The rows of the meet detail menu; a tapped row posts its title with sourcePageId, and the last
 * row has no divider.
 */
class MeetMenuAdapter(private val sourcePageId: Int, meet: Meet) :
    RecyclerView.Adapter<MeetDetailMenuViewHolder>() {

    override fun getItemCount() = TITLES.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MeetDetailMenuViewHolder(LayoutUtils.inflate(R.layout.item_meet_detail_menu, parent), sourcePageId)

    override fun onBindViewHolder(holder: MeetDetailMenuViewHolder, position: Int) {
        holder.bind(holder.itemView.resources.getString(TITLES[position]), position == itemCount - 1)
    }

    companion object {
        private val TITLES = listOf(R.string.meet_detail_menu_about_meet)
    }
}

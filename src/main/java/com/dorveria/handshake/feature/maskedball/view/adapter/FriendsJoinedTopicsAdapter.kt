/*
 * Feeds a nullable list of FriendsActivity entries to a RecyclerView with one
 * FriendsJoinedTopicsDetailViewHolder per row. Each holder is inflated from
 * item_firends_joined_topics and gets the pageId from the constructor, and a null list counts as
 * empty.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.friends.model.FriendsActivity
import com.dorveria.handshake.feature.maskedball.view.viewholder.FriendsJoinedTopicsDetailViewHolder

class FriendsJoinedTopicsAdapter(
        private var items: List<FriendsActivity>?,
        private val pageId: Int
) : RecyclerView.Adapter<FriendsJoinedTopicsDetailViewHolder>() {

    override fun onBindViewHolder(holder: FriendsJoinedTopicsDetailViewHolder, position: Int) {
        // The holder also receives the list size and the position. getOrNull hands it null instead
        // of throwing if the position is out of range.
        val data = items?.getOrNull(position)
        holder.bind(data, items?.size ?: 0, position)
    }

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendsJoinedTopicsDetailViewHolder {
        return FriendsJoinedTopicsDetailViewHolder(
                LayoutInflaterUtils.inflate3(R.layout.item_firends_joined_topics, parent),
                pageId)
    }

}

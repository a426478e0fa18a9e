/*
 * Shows a list of PublishSquareMomentMemberLite entries, which may be null, with each entry bound
 * to a DurationViewHolder inflated from item_moment_duration.
 */
package com.dorveria.handshake.feature.moment.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.moment.view.viewholder.DurationViewHolder
import com.dorveria.handshake.moment.model.PublishSquareMomentMemberLite

class MomentListAdapter(private var mData: List<PublishSquareMomentMemberLite>?) : RecyclerView.Adapter<BaseViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Every view type gets a DurationViewHolder.
        return DurationViewHolder(LayoutInflaterUtils.inflate(R.layout.item_moment_duration, parent))
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Holders of any other BaseViewHolder type are left unbound.
        when (holder) {
            is DurationViewHolder -> holder.bind(mData?.get(position))
        }
    }

    /**
     * A null list reports 0 items, so no position is bound and mData?.get is never reached on null
     * data.
     */
    override fun getItemCount(): Int = mData?.size ?: 0
}

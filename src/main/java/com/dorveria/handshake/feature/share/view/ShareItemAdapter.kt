/*
 * Binds each ShareChannel into a ShareItemViewHolder inflated from itemLayout, which is
 * list_item_share unless another layout is passed. Every holder gets the same shareType, so all
 * click events from one adapter carry one type.
 */
package com.dorveria.handshake.feature.share.view

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.share.ShareChannel

/**
 * 分享页面的 ShareItemView 的适配器
 */
class ShareItemAdapter(private val items: List<ShareChannel>, private val shareType: Int, private val itemLayout: Int = R.layout.list_item_share) : RecyclerView.Adapter<ShareItemViewHolder>() {

    override fun onBindViewHolder(holder: ShareItemViewHolder, position: Int) {
        // getOrNull binds null for an out-of-range position, and the holder shows that as an empty
        // item.
        holder.bind(items.getOrNull(position))
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareItemViewHolder {
        return ShareItemViewHolder(LayoutInflaterUtils.inflate(itemLayout, parent), shareType)
    }
}

/*
 * Shows one share channel as a TextView with its icon at the start, and posts a
 * ShareItemClickEvent when tapped. The click listener is set once in init and reads itemId at
 * click time, so each bind only has to update itemId and the view.
 */
package com.dorveria.handshake.feature.share.view

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.share.ShareChannel

/**
 * 分享页面的分享项的 ViewHolder
 */
class ShareItemViewHolder(itemView: View, type: Int) : BaseViewHolder(itemView) {

    private var itemId: String? = null
    /**
     * If the inflated root is not a TextView, bind shows nothing and no click listener is set.
     */
    private val textView = itemView as? TextView

    init {
        textView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View) {
                // 点击的时候发送 RxBus 事件
                itemId?.let { RxBus.post(ShareItemClickEvent(type, it)) }
            }
        })
    }

    fun bind(shareItem: ShareChannel?) {
        itemId = shareItem?.id
        textView?.run {
            // Resource 0 removes the start drawable, so a null channel clears any icon left from a
            // recycled item.
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, shareItem?.iconRes ?: 0, 0, 0)
            text = shareItem?.title
        }
    }
}

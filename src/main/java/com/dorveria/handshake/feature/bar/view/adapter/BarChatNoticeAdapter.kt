/*
 * Lists chat notices with a single row layout, diffed by BarChatDiffCallback. A full bind hands
 * the notice to the holder's setItem. A partial bind reads each MemberViewState payload and calls
 * only the setters whose has-flags are set.
 */
package com.dorveria.handshake.feature.bar.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.bar.utils.BarChatNotice

class BarChatNoticeAdapter : ListAdapter<BarChatNotice, BarChatNoticeViewHolder>(BarChatDiffCallback()) {

    override fun onBindViewHolder(holder: BarChatNoticeViewHolder, position: Int) {
        holder.setItem(getItem(position))
    }

    override fun onBindViewHolder(holder: BarChatNoticeViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full rebind, which the superclass routes to the
        // two-argument onBindViewHolder.
        if (payloads.isNotEmpty()) {
            payloads.forEach {
                if (it is MemberViewState) {
                    bindChanges(holder, it)
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    private fun bindChanges(holder: BarChatNoticeViewHolder, payload: MemberViewState) {
        // Fields map as follows: firstCount to unread count, firstLabel to avatar, secondCount to
        // gender and secondLabel to name, matching the diff callback.
        if (payload.isHasFirstCount) {
            holder.setUnreadCount(payload.firstCount)
        }
        if (payload.isHasFirstLabel) {
            holder.setAvatar(payload.firstLabel)
        }
        if (payload.isHasSecondCount) {
            holder.setGender(payload.secondCount)
        }
        if (payload.isHasSecondLabel) {
            holder.setName(payload.secondLabel)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BarChatNoticeViewHolder {
        val view = LayoutInflaterUtils.inflate(R.layout.item_bar_chat_notice, parent)
        return BarChatNoticeViewHolder(view)
    }
}

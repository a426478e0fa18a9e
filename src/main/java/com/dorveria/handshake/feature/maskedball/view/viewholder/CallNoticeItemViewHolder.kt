package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View

/**
 * 通话气泡，对方发起的一侧
 */
class CallNoticeItemViewHolder(itemView: View) : ChatMessageCallNoticeViewHolder(itemView)

package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View

/**
 * 通话气泡
 */
class CallNoticeViewHolder(itemView: View) : ChatMessageCallNoticeViewHolder(itemView)

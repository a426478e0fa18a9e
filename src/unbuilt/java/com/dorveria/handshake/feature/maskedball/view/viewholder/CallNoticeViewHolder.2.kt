package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View

/**
 * Declares no members, so it behaves exactly as ChatMessageCallNoticeViewHolder.
 */
class CallNoticeViewHolder(itemView: View) : ChatMessageCallNoticeViewHolder(itemView)

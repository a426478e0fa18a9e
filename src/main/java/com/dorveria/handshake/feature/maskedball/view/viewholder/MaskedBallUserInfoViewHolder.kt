/*
 * User info holder, adding nothing to ChatMessageShareUserInfoViewHolder.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View

class MaskedBallUserInfoViewHolder(itemView: View): ChatMessageShareUserInfoViewHolder(itemView)

/*
 * User card holder, adding nothing to ChatMessageShareUserInfoViewHolder.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View

class MaskedBallUserCardViewHolder(itemView: View): ChatMessageShareUserInfoViewHolder(itemView)

/*
 * Second invitation holder, same as ChatMessageInvitationViewHolder with no additions.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View

class MaskedBallSecondInvitationViewHolder(itemView: View): ChatMessageInvitationViewHolder(itemView)

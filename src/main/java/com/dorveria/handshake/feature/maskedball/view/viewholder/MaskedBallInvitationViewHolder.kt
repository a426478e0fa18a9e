/*
 * Invitation message holder with no behavior beyond ChatMessageInvitationViewHolder.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View

class MaskedBallInvitationViewHolder(itemView: View): ChatMessageInvitationViewHolder(itemView)

/*
 * Text message holder using the two-argument ChatMessageTxtViewHolder constructor with no
 * additions.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import com.dorveria.handshake.tracking.SensorsEventParams

class MaskedBallTextMessageViewHolder(itemView: View, saAppViewScreenHelper: SensorsEventParams)
    : ChatMessageTxtViewHolder(itemView, saAppViewScreenHelper)

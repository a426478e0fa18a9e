/*
 * Image message holder that passes true as the final ChatMessageImageViewHolder argument, where
 * MaskedBallImageViewHolder passes false.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import com.dorveria.handshake.tracking.SensorsEventParams

class MaskedBallBorderedImageViewHolder(
    itemView: View,
    pageId: Int,
    fromSelf: Boolean,
    saAppViewScreenHelper: SensorsEventParams
) : ChatMessageImageViewHolder(itemView, pageId, fromSelf, saAppViewScreenHelper, true)

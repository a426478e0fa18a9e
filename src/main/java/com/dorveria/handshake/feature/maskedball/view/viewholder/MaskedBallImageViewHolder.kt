/*
 * Image message holder that passes false as the final base argument; the bordered variant passes
 * true.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import com.dorveria.handshake.tracking.SensorsEventParams

class MaskedBallImageViewHolder(
    itemView: View,
    pageId: Int,
    fromSelf: Boolean,
    saAppViewScreenHelper: SensorsEventParams
) : ChatMessageImageViewHolder(itemView, pageId, fromSelf, saAppViewScreenHelper, false)

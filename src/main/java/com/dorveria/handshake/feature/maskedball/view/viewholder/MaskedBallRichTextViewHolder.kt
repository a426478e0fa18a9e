/*
 * Text holder passing the page id and true as the last base argument, unlike the plain text
 * holder.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import com.dorveria.handshake.tracking.SensorsEventParams

class MaskedBallRichTextViewHolder(itemView: View, saAppViewScreenHelper: SensorsEventParams, pageId: Int) :
    ChatMessageTxtViewHolder(itemView, saAppViewScreenHelper, pageId, true)

/*
 * Text holder passing the page id and false as the last base argument; the rich text holder passes
 * true.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import com.dorveria.handshake.tracking.SensorsEventParams

class MaskedBallPlainTextViewHolder(itemView: View, saAppViewScreenHelper: SensorsEventParams, pageId: Int) :
    ChatMessageTxtViewHolder(itemView, saAppViewScreenHelper, pageId, false)

/*
 * A chat view holder for voice messages that passes its arguments straight to
 * ChatMessageVoiceViewHolder, with the fourth constructor argument fixed to true.
 */
package com.dorveria.handshake.feature.chat.view.viewholder

import android.view.View
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.feature.chat.controller.VoiceChatPlayer

class ChatVoiceMessageViewHolder(
        itemView: View,
        saAppViewScreenHelper: SensorsEventParams,
        pageId: Int,
        audioPlayer: VoiceChatPlayer?
) : ChatMessageVoiceViewHolder(itemView, saAppViewScreenHelper, pageId, true, audioPlayer)

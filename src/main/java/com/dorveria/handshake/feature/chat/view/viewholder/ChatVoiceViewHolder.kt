/*
 * Voice row holder for ordinary chats: it fixes isCoffee to false, so long-pressing always offers
 * the message menu.
 */
package com.dorveria.handshake.feature.chat.view.viewholder

import android.view.View
import com.dorveria.handshake.feature.chat.controller.VoiceChatPlayer
import com.dorveria.handshake.tracking.SensorsEventParams

class ChatVoiceViewHolder(
    itemView: View,
    saAppViewScreenHelper: SensorsEventParams,
    pageId: Int,
    controller: VoiceChatPlayer?
) : ChatMessageVoiceViewHolder(itemView, saAppViewScreenHelper, pageId, false, controller)

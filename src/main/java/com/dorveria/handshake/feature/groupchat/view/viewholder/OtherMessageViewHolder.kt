/*
 * Shows other users' messages with GroupChatTextViewHolder's last flag set true and no overrides.
 */
package com.dorveria.handshake.feature.groupchat.view.viewholder

import android.view.View
import com.dorveria.handshake.tracking.SensorsEventParams

class OtherMessageViewHolder(
    itemView: View,
    saAppViewScreenHelper: SensorsEventParams,
    pageId: Int
) : GroupChatTextViewHolder(itemView, saAppViewScreenHelper, pageId, true)

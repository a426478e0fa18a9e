/*
 * Sent text message holder: forwards the tracking helper and the page id, and passes true as the
 * last flag.
 */
package com.dorveria.handshake.feature.studyroom.view.viewholder

import android.view.View
import com.dorveria.handshake.tracking.SensorsEventParams

class StudyRoomMessageTxtSentViewHolder(itemView: View, saAppViewScreenHelper: SensorsEventParams, pageId: Int) : StudyRoomMessageTxtViewHolder(itemView, saAppViewScreenHelper, pageId, true)

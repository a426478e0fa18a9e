/*
 * Received text message holder: forwards the tracking helper and the page id, and passes false as
 * the last flag.
 */
package com.dorveria.handshake.feature.studyroom.view.viewholder

import android.view.View
import com.dorveria.handshake.tracking.SensorsEventParams

class StudyRoomMessageTxtReceivedViewHolder(itemView: View, saAppViewScreenHelper: SensorsEventParams, pageId: Int) : StudyRoomMessageTxtViewHolder(itemView, saAppViewScreenHelper, pageId, false)

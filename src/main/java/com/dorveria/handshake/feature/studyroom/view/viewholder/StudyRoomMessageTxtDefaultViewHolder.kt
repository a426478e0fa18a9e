/*
 * Default text message holder that uses the two-argument parent constructor, which takes no page
 * id or flag.
 */
package com.dorveria.handshake.feature.studyroom.view.viewholder

import android.view.View
import com.dorveria.handshake.tracking.SensorsEventParams

class StudyRoomMessageTxtDefaultViewHolder(itemView: View, saAppViewScreenHelper: SensorsEventParams) : StudyRoomMessageTxtViewHolder(itemView, saAppViewScreenHelper)

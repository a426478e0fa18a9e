/*
 * Received voice message holder: passes the page id and false as the last flag.
 */
package com.dorveria.handshake.feature.studyroom.view.viewholder

import android.view.View

class StudyRoomMessageVoiceReceivedViewHolder(itemView: View, pageId: Int) : StudyRoomMessageVoiceViewHolder(itemView, pageId, false)

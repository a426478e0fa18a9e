/*
 * Sent voice message holder: passes the page id and true as the last flag.
 */
package com.dorveria.handshake.feature.studyroom.view.viewholder

import android.view.View

class StudyRoomMessageVoiceSentViewHolder(itemView: View, pageId: Int) : StudyRoomMessageVoiceViewHolder(itemView, pageId, true)

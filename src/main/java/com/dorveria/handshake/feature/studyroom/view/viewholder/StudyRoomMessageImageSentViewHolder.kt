/*
 * Sent image message holder: passes the page id and true as the last flag.
 */
package com.dorveria.handshake.feature.studyroom.view.viewholder

import android.view.View

class StudyRoomMessageImageSentViewHolder(itemView: View, pageId: Int) : StudyRoomMessageImageViewHolder(itemView, pageId, true)

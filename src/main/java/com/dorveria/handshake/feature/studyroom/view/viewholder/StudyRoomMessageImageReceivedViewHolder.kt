/*
 * Received image message holder: passes the page id and false as the last flag.
 */
package com.dorveria.handshake.feature.studyroom.view.viewholder

import android.view.View

class StudyRoomMessageImageReceivedViewHolder(itemView: View, pageId: Int) : StudyRoomMessageImageViewHolder(itemView, pageId, false)

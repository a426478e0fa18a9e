/*
 * Self-sent study room message holder: bind sets time and avatar through SelfMessageViewHolder,
 * then hands the room brief to ShareStudyRoomViewHelper.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.studyroom.helper.StudyRoomBrief
import com.dorveria.handshake.feature.studyroom.helper.StudyRoomSeatInfo

class MaskedBallStudyRoomViewHolder(itemView: View, pageId: Int)
    : SelfMessageViewHolder(itemView) {

    /**
     * The callback is the helper's only link to this holder's views and to the bus post for
     * opening a room; the same pageId also goes to the helper.
     */
    private val studyRoomHelper = ShareStudyRoomViewHelper(object : ShareStudyRoomViewHelper.ShareStudyRoomCallback {
        // Views are looked up through the holder itself
        override fun <V : View> findViewById(id: Int): V? = this@MaskedBallStudyRoomViewHolder.findView<V>(id)

        override fun openUrl(roomId: String) {
            // Sends the pageId given at construction together with the room id.
            RxBus.post(StudyRoomSeatInfo(pageId = pageId, studyRoomId = roomId))
        }
    }, pageId)

    internal fun bindStudyRoom(studyRoomBrief: StudyRoomBrief?, avatar: String?, showTime: Boolean, time: Long) {
        // Time and avatar are set on every bind whatever the brief holds, then the helper fills
        // the room part.
        bindTime(showTime, time)
        loadAvatar(avatar)
        studyRoomHelper.bind(studyRoomBrief)
    }
}

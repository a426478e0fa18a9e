package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.studyroom.helper.StudyRoomBrief
import com.dorveria.handshake.feature.studyroom.helper.StudyRoomSeatInfo

class ShareStudyRoomLeftViewHolder(itemView: View, pageId: Int) : FriendMessageViewHolder(itemView) {

    /**
     * The helper finds its views through this holder. A tap posts StudyRoomSeatInfo with the
     * construction-time pageId and the sender id read at tap time.
     */
    private val mHelper = ShareStudyRoomViewHelper(object : ShareStudyRoomViewHelper.ShareStudyRoomCallback {
        override fun <V : View> findViewById(id: Int): V? = this@ShareStudyRoomLeftViewHolder.findViewById(id)

        override fun openUrl(roomId: String) {
            RxBus.post(StudyRoomSeatInfo(pageId, roomId, targetId))
        }
    }, pageId)

    internal fun bind(studyRoomBrief: StudyRoomBrief?, conversationTitle: String?,
             showTime: Boolean, lastTimestamp: Long, senderId: String?) {
        bindTime(showTime, lastTimestamp)
        bind(senderId, conversationTitle)
        mHelper.bind(studyRoomBrief)
    }
}

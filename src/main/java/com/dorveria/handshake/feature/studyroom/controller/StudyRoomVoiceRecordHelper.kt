/*
 * A study-room voice recorder that changes only the talk button, setting its selected state and
 * switching between two labels.
 */
package com.dorveria.handshake.feature.studyroom.controller

import com.dorveria.handshake.feature.chat.controller.ChatVoiceRecordHelper

class StudyRoomVoiceRecordHelper : ChatVoiceRecordHelper() {

    override fun setTalkButtonSelected(selected: Boolean) {
        talkButton?.let {
            it.isSelected = selected
            it.text = if (selected) "松开结束" else "按住说话"
        }
    }
}

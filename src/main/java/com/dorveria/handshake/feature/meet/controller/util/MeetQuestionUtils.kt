package com.dorveria.handshake.feature.meet.controller.util

import com.dorveria.handshake.meetapi.model.Meet

object MeetQuestionUtils {

    /**
     * Questions of the meet the mentor has not answered yet; an unknown count counts as none.
     */
    fun questionCount(meet: Meet): Int {
        return meet.getQuestionCount() ?: 0
    }
}

/*
 * Recognises three study room message kinds by comparing an EMMessage's gk_conference_op string
 * attribute with fixed values. The object exposes the same checks as plain functions that take the
 * message.
 */
package com.dorveria.handshake.app.studyroom.data

import com.hyphenate.chat.EMMessage

/*
 * 自习室消息类型判定方法
 */

// 申请座位
fun EMMessage.isSRApplySeatMessage(): Boolean {
    // A missing attribute yields null and so gives false.
    return getStringAttribute("gk_conference_op", null) == "study_room:obtain_seat"
}

// 任务完成通知
fun EMMessage.isSRNotifyTaskFinish(): Boolean {
    return getStringAttribute("gk_conference_op", null) == "study_room:notify_task_finish"
}

// 任务状态变化
fun EMMessage.isSRTaskStatusChangedMessage(): Boolean {
    return getStringAttribute("gk_conference_op", null) == "study_room:task_status_changed"
}

object StudyRoomMessages {
    fun isApplySeatMessage(message: EMMessage): Boolean = message.isSRApplySeatMessage()

    fun isNotifyTaskFinishMessage(message: EMMessage): Boolean = message.isSRNotifyTaskFinish()

    fun isTaskStatusChangedMessage(message: EMMessage): Boolean = message.isSRTaskStatusChangedMessage()
}

package com.dorveria.handshake.chat.adapter

import com.dorveria.handshake.model2.RoomMember

/**
 * 刷新状态封装类，用于 payloads 区分更新不同成员属性
 * - 各 changed 字段：对应视图属性变更标志（头像/性别/任务状态/任务时长）
 * - studyRoomMember：最新的成员数据
 */
data class StudyRoomMemberState(
    val avatarChanged: Boolean = false,
    val genderChanged: Boolean = false,
    val statusChanged: Boolean = false,
    val timerChanged: Boolean = false,
    val studyRoomMember: RoomMember
)

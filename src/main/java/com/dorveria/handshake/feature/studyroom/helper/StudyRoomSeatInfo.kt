package com.dorveria.handshake.feature.studyroom.helper

/**
 * Only seatIndex and studyRoomId are required. The tracking fields default to null.
 */
internal class StudyRoomSeatInfo(
    val seatIndex: Int,
    val studyRoomId: String,
    val sourceTag: String? = null,
    val category: String? = null,
    val content: String? = null,
    val order: String? = null
)

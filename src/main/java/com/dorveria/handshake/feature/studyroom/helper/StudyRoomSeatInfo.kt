package com.dorveria.handshake.feature.studyroom.helper

/**
 * Only pageId and studyRoomId are required. The tracking fields default to null.
 */
internal class StudyRoomSeatInfo(
    val pageId: Int,
    val studyRoomId: String,
    val sourceTag: String? = null,
    val category: String? = null,
    val content: String? = null,
    val order: String? = null
)

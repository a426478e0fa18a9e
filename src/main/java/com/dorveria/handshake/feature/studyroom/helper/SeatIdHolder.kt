package com.dorveria.handshake.feature.studyroom.helper

/**
 * Wraps a single pageId, which is fixed at construction.
 */
class SeatIdHolder(val pageId: Int)

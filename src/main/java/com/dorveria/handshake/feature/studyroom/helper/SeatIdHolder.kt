package com.dorveria.handshake.feature.studyroom.helper

/**
 * Wraps a single seat id, which is fixed at construction.
 */
class SeatIdHolder(val seatId: Int)

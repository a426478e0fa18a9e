package com.dorveria.handshake.board.model

import com.dorveria.handshake.model3.CupidApplication

/**
 * MentorBoardFragment submits application only when pageId equals its own hashId.
 */
class GuestApplicationStatus(
    val application: CupidApplication?,
    val pageId: Int
)

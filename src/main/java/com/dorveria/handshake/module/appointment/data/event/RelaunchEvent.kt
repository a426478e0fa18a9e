package com.dorveria.handshake.module.appointment.data.event

import com.dorveria.handshake.mentorapi.model.MentorSearchResult
import com.dorveria.handshake.scheduleapi.model.RelaunchSlot
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * A student asked, on the page [pageId], to start a new meet with [mentor].
 */
class RelaunchEvent(
        val pageId: Int,
        val mentor: MentorSearchResult,
        val slots: List<RelaunchSlot>?,
        val sourceId: Int?,
        val tracker: SensorsEventParams?
)

package com.dorveria.handshake.module.meet.helper.event

/**
 * A row of the meet detail menu was tapped; sourcePageId is the id the menu was opened with.
 */
class MeetMenuEvent(val sourcePageId: Int, val title: String)

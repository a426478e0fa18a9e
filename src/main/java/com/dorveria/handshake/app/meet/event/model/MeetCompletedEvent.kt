package com.dorveria.handshake.app.meet.event.model

/**
 * The meet with this id was confirmed complete from its action button.
 */
class MeetCompletedEvent(val meetId: String)

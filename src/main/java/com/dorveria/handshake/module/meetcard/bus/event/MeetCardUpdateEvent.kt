package com.dorveria.handshake.module.meetcard.bus.event

import com.dorveria.handshake.meet.model.MeetCard

/**
 * A new meet card for the page whose objectId matches; that page shows it instead of its own.
 */
class MeetCardUpdateEvent(val objectId: Int?, val meetCard: MeetCard?)

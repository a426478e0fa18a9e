package com.dorveria.handshake.business.profile.bus.event

import com.dorveria.handshake.meet.model.MeetCard

/**
 * Posted after the card editor saved a meet card; sourcePageId is the page that opened the editor.
 */
class MeetCardCreatedEvent(val sourcePageId: Int?, val meetCard: MeetCard)

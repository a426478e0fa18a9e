package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Asks the chat state page fragmentKey to add the party to the calendar.
 */
class ChatCalendarEvent(val fragmentKey: Int)

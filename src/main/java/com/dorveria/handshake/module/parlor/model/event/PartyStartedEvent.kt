package com.dorveria.handshake.module.parlor.model.event

/**
 * Posted once a party in the user's parlor has been scheduled to start.
 */
class PartyStartedEvent

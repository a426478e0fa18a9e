package com.dorveria.handshake.feature.gift.event

/**
 * Posted after a gift was sent successfully.
 */
class GiftSentEvent

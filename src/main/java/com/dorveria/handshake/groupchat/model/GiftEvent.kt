package com.dorveria.handshake.groupchat.model

/**
 * Posted when a member's avatar was tapped clickCounts times to give giftUserId gifts quickly, on
 * the page with id pageId.
 */
class GiftEvent(val pageId: Int?, val giftUserId: String?, val clickCounts: Int)

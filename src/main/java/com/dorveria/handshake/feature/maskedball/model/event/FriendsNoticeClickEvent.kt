package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The friends notice row of the message list was tapped.
 */
class FriendsNoticeClickEvent

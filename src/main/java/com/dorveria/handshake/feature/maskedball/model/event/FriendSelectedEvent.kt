package com.dorveria.handshake.feature.maskedball.model.event

import com.dorveria.handshake.contactapi.model.Relationship

/**
 * A friend row of the invitation list pageId was tapped, to check or uncheck friend.
 */
class FriendSelectedEvent(val pageId: Int, val friend: Relationship?)

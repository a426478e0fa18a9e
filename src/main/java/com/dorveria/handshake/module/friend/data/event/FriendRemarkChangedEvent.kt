package com.dorveria.handshake.module.friend.data.event

/**
 * Posted after a friend's remark or relation changed; pageId names the page whose list shows it.
 */
class FriendRemarkChangedEvent(val pageId: Int)

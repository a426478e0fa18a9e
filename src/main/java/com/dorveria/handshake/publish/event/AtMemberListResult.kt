package com.dorveria.handshake.publish.event

import com.dorveria.handshake.square.model.UserCard

/**
 * Result of an @-member pick for the page pageId; members may be null.
 */
class AtMemberListResult(val pageId: Int, val members: List<UserCard>?)

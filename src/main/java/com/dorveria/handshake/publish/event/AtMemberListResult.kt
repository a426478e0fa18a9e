package com.dorveria.handshake.publish.event

import com.dorveria.handshake.square.model.UserCard

/**
 * Result of an @-member pick for position; members may be null.
 */
class AtMemberListResult(val position: Int, val members: List<UserCard>?)

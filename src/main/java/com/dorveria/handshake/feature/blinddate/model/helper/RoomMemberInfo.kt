/*
 * Pairs a user id with its match-candidate extra info and an optional, reassignable say-hello
 * status.
 */
package com.dorveria.handshake.feature.blinddate.model.helper

import com.dorveria.handshake.model3.MatchCandidate
import com.dorveria.handshake.gift.model.SayHelloStatus

class RoomMemberInfo(
    val userId: String,
    val roomMemberUserExtraInfo: MatchCandidate,
    var userProfile: SayHelloStatus? = null
)

package com.dorveria.handshake.feature.maskedball.view.fragment

import java.io.Serializable

/**
 * What friends are invited to, handed to the friend list in its arguments: the invitable object
 * (type and uid), the hall, room and topic it belongs to, who invites, and where the invite started.
 * isJoinRoom marks an invite into a running room.
 */
class InvitationInfo(
    val invitableType: String? = null,
    val invitableUid: String? = null,
    val hallUid: String? = null,
    val roomUid: String? = null,
    val topicUid: String? = null,
    val inviterUid: String? = null,
    val isJoinRoom: Boolean = false,
    val sourceName: String? = null,
    val position: Int? = null
) : Serializable

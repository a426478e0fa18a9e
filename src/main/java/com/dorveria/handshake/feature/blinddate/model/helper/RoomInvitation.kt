package com.dorveria.handshake.feature.blinddate.model.helper

/**
 * Pairs a position with the invitee's id; neither is validated.
 */
class RoomInvitation(val position: Int, val inviteeUserId: String)

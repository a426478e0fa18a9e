package com.dorveria.handshake.feature.blinddate.model.helper

/**
 * Pairs a pageId with the invitee's id; neither is validated.
 */
class RoomInvitation(val pageId: Int, val inviteeUserId: String)

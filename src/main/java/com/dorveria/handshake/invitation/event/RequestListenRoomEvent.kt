/*
 * Data class event whose equality and hashCode depend only on pageId.
 */
package com.dorveria.handshake.invitation.event

data class RequestListenRoomEvent(val pageId: Int)
